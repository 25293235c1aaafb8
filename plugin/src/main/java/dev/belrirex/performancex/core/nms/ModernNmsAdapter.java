/*
 * Stores per-entity long and int values in the entity's PersistentDataContainer under keys
 * namespaced to the plugin. Labels spawn as TextDisplay entities when the version info allows,
 * falling back to invisible marker ArmorStands. TextDisplay text goes through miniText, which
 * builds an Adventure Component by reflection, then through applyTextDisplayText, which tries
 * text(Component) and then setText(String); when both fail, the display is removed and the
 * ArmorStand path runs. Host-bound labels are returned at once and attached to the host later
 * through the plugin scheduler, with validity rechecked at that point. Both getters return -1 for
 * a missing value or any error.
 */
package dev.belrirex.performancex.core.nms;

import dev.belrirex.performancex.core.TextUtil;
import dev.belrirex.performancex.core.version.VersionInfo;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import org.bukkit.Chunk;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;

/**
 * PDC-backed implementation. Labels use {@code TextDisplay} entities where the server supports
 * them and fall back to invisible ArmorStands otherwise. Display setters are reached through
 * reflection; passenger attachment tries {@code addPassenger} first and falls back to
 * {@code setPassenger}.
 */
final class ModernNmsAdapter implements NmsAdapter {

    private final Plugin plugin;
    private final VersionInfo info;

    ModernNmsAdapter(Plugin plugin, VersionInfo info) {
        this.plugin = plugin;
        this.info = info;
    }

    /**
     * A fresh key is built on each call. The same string always maps to the same plugin-namespaced
     * key, so set and get pair up.
     */
    private NamespacedKey key(String k) { return new NamespacedKey(plugin, k); }

    @Override public boolean hasPdc()         { return true; }
    @Override public boolean hasTextDisplay() { return info.supportsTextDisplay(); }

    @Override public void setLong(Entity e, String k, long v) {
        try {
            PersistentDataContainer pdc = e.getPersistentDataContainer();
            pdc.set(key(k), PersistentDataType.LONG, v);
        } catch (Throwable ignored) {}
    }

    /**
     * A stored -1 cannot be told apart from an absent key or a failed read.
     */
    @Override public long getLong(Entity e, String k) {
        try {
            PersistentDataContainer pdc = e.getPersistentDataContainer();
            Long v = pdc.get(key(k), PersistentDataType.LONG);
            return v == null ? -1L : v;
        } catch (Throwable t) { return -1L; }
    }

    @Override public void setInt(Entity e, String k, int v) {
        try { e.getPersistentDataContainer().set(key(k), PersistentDataType.INTEGER, v); }
        catch (Throwable ignored) {}
    }

    @Override public int getInt(Entity e, String k) {
        try {
            Integer v = e.getPersistentDataContainer().get(key(k), PersistentDataType.INTEGER);
            return v == null ? -1 : v;
        } catch (Throwable t) { return -1; }
    }

    @Override public void clearKeys(Entity e) {
        try {
            PersistentDataContainer pdc = e.getPersistentDataContainer();
            // Only these four key names are cleared; any other key set through setLong or setInt
            // stays on the entity. Each name is checked as LONG, INTEGER and STRING, so the value
            // is removed whatever type it was stored as; after the first removal, the later checks
            // find nothing.
            for (NamespacedKey k : Arrays.asList(key("spawn"), key("duration"), key("label"), key("bypass"))) {
                if (pdc.has(k, PersistentDataType.LONG))    pdc.remove(k);
                if (pdc.has(k, PersistentDataType.INTEGER)) pdc.remove(k);
                if (pdc.has(k, PersistentDataType.STRING))  pdc.remove(k);
            }
        } catch (Throwable ignored) {}
    }

    @Override public Entity spawnLabel(Location at, Entity host, String text) {
        return spawnLabel(at, host, text, LabelKind.AUTO);
    }

    @Override public Entity spawnLabel(Location at, Entity host, String text, LabelKind kind) {
        if (at == null || at.getWorld() == null) return null;
        // ARMOR_STAND always skips the display, while AUTO or TEXT_DISPLAY try it only when the
        // version supports it. For example, TEXT_DISPLAY on an older server still yields an
        // ArmorStand.
        boolean tryTd = (kind == LabelKind.AUTO || kind == LabelKind.TEXT_DISPLAY) && info.supportsTextDisplay();
        if (tryTd) {
            Entity disp = trySpawnTextDisplay(at, text);
            if (disp != null) {
                final Entity finalDisp = disp;
                final Entity finalHost = host;
                ((dev.belrirex.performancex.PerformanceXPlugin) plugin).scheduler().runAtEntity(host, new Runnable() {
                    @Override public void run() {
                        if (finalHost != null && finalHost.isValid() && finalDisp.isValid()) tryAttach(finalHost, finalDisp);
                    }
                });
                return disp;
            }
        }
        // Fallback to invisible-but-named ArmorStand.
        try {
            // Reached when the display was skipped or failed. The stand spawns half a block above
            // at, the same offset the display path uses.
            Location spawnAt = at.clone().add(0, 0.5, 0);
            ArmorStand stand = (ArmorStand) spawnAt.getWorld().spawn(spawnAt, ArmorStand.class);
            stand.setVisible(false);
            stand.setMarker(true);
            stand.setSmall(true);
            stand.setGravity(false);
            stand.setCustomName(TextUtil.toLegacy(text));
            stand.setCustomNameVisible(true);
            final Entity finalStand = stand;
            final Entity finalHost = host;
            // Attach to the host on the next tick.
            ((dev.belrirex.performancex.PerformanceXPlugin) plugin).scheduler().runAtEntity(host, new Runnable() {
                @Override public void run() {
                    if (finalHost != null && finalHost.isValid() && finalStand.isValid()) {
                        tryAttach(finalHost, finalStand);
                    }
                }
            });
            return stand;
        } catch (Throwable t) {
            // Any failure while spawning or configuring the stand is logged with the block
            // coordinates and the exception, and null is returned.
            plugin.getLogger().warning("[ItemDespawn] Failed to spawn label entity at " + at.getBlockX() + "," + at.getBlockY() + "," + at.getBlockZ() + ": " + t.getClass().getSimpleName() + ": " + t.getMessage());
            return null;
        }
    }

    private Entity trySpawnTextDisplay(Location at, String text) {
        try {
            // Looked up by name, so on servers whose EntityType lacks TEXT_DISPLAY this throws and
            // the method returns null.
            EntityType type = EntityType.valueOf("TEXT_DISPLAY");
            Location spawnAt = at.clone().add(0, 0.5, 0);
            Entity disp = spawnAt.getWorld().spawnEntity(spawnAt, type);
            boolean textSet = applyTextDisplayText(disp, text);
            if (!textSet) {
                // Remove the entity so it doesn't linger as an empty text display.
                try { disp.remove(); } catch (Throwable ignored) {}
                return null;
            }
            // Cosmetic settings — best-effort, silent on missing methods.
            try {
                // Billboard is resolved by class name and CENTER by Enum.valueOf, so the code
                // loads even where Display is absent. Missing types or setters are simply skipped.
                Class<Enum> bbClass = (Class<Enum>) Class.forName("org.bukkit.entity.Display$Billboard");
                @SuppressWarnings({"unchecked", "rawtypes"})
                Object center = Enum.valueOf(bbClass, "CENTER");
                disp.getClass().getMethod("setBillboard", bbClass).invoke(disp, center);
            } catch (Throwable ignored) {}
            try { disp.getClass().getMethod("setShadowed", boolean.class).invoke(disp, true); }
            catch (Throwable ignored) {}
            // Fully transparent background.
            try {
                // An ARGB value of zero has alpha 0, which gives a fully transparent background
                // behind the text.
                Object transparent = Color.class.getMethod("fromARGB", int.class).invoke(null, 0x00000000);
                disp.getClass().getMethod("setBackgroundColor", Color.class).invoke(disp, transparent);
            } catch (Throwable ignored) {}
            return disp;
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Apply {@code text} to a {@code TextDisplay} entity via reflection.
     * Returns true only if the text was applied; returns false on any failure so the
     * caller can dispose of the entity or fall back.
     */
    private boolean applyTextDisplayText(Entity disp, String text) {
        // A null component means neither a MiniMessage nor a plain Component could be built, so
        // nothing is applied.
        Object component = miniText(text);
        if (component == null) return false;
        try {
            // If this shaded Component class cannot be loaded, the outer catch returns false
            // before either setter is tried.
            Class<?> compIface = Class.forName("dev.belrirex.performancex.libs.kyori.adventure.text.Component");
            // Preferred path: text(Component).
            try {
                disp.getClass().getMethod("text", compIface).invoke(disp, component);
                return true;
            } catch (Throwable ignored) {}
            // Fallback: setText(String) with the legacy-formatted text.
            try {
                disp.getClass().getMethod("setText", String.class).invoke(disp, TextUtil.toLegacy(text));
                return true;
            } catch (Throwable ignored) {
                return false;
            }
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Standalone floating label that doesn't ride another entity.
     * Uses a {@code TextDisplay} when available, otherwise an invisible marker ArmorStand.
     */
    @Override public Entity spawnFloatingLabel(Location at, String text) {
        // Unlike spawnLabel, nothing is attached or scheduled here, so this path does not cast
        // plugin to PerformanceXPlugin.
        if (at == null || at.getWorld() == null) return null;
        if (info.supportsTextDisplay()) {
            Entity disp = trySpawnTextDisplay(at, text);
            if (disp != null) return disp;
        }
        try {
            Location spawnAt = at.clone().add(0, 0.5, 0);
            ArmorStand stand = (ArmorStand) spawnAt.getWorld().spawn(spawnAt, ArmorStand.class);
            stand.setVisible(false);
            stand.setMarker(true);
            stand.setSmall(true);
            stand.setGravity(false);
            stand.setCustomName(TextUtil.toLegacy(text));
            stand.setCustomNameVisible(true);
            return stand;
        } catch (Throwable t) {
            return null;
        }
    }

    @Override public void updateLabel(Entity label, String text) {
        if (label == null || !label.isValid()) return;
        // The type is matched by name, so the check also runs on servers without the TEXT_DISPLAY
        // constant. Null or invalid labels have already returned above.
        if (info.supportsTextDisplay() && "TEXT_DISPLAY".equals(label.getType().name())) {
            // If the component text can't be applied, fall through to the custom-name path.
            if (applyTextDisplayText(label, text)) return;
        }
        try {
            label.setCustomName(TextUtil.toLegacy(text));
            label.setCustomNameVisible(true);
        } catch (Throwable ignored) {}
    }

    @Override public void removeLabel(Entity label) {
        if (label == null) return;
        try { label.remove(); } catch (Throwable ignored) {}
    }

    @Override public Collection<Entity> entitiesInChunk(Chunk chunk) {
        try { return Arrays.asList(chunk.getEntities()); }
        catch (Throwable t) { return Collections.emptyList(); }
    }

    @Override public void setItemAge(Item item, int ticks) {
        try { item.setTicksLived(Math.max(1, ticks)); } catch (Throwable ignored) {}
    }

    @Override public void setNoAi(LivingEntity mob, boolean noAi) {
        try { mob.setAI(!noAi); } catch (Throwable ignored) {}
        // setAware is not present on every version; try it best-effort.
        try {
            // Looked up on the runtime class, so a public setAware declared on the server's
            // implementation class is found.
            Method setAware = mob.getClass().getMethod("setAware", boolean.class);
            setAware.invoke(mob, !noAi);
        } catch (Throwable ignored) {}
    }

    // ----- internals ------------------------------------------------------------------

    private void tryAttach(Entity host, Entity passenger) {
        // addPassenger is tried first; setPassenger is used only when that call throws.
        if (host == null || passenger == null) return;
        try {
            host.addPassenger(passenger);
        } catch (Throwable t) {
            try {
                host.setPassenger(passenger);
            } catch (Throwable ignored) {
                // Silent: passenger attachment is cosmetic.
            }
        }
    }

    private static Object miniText(String s) {
        try {
            // MiniMessage is the first choice. When it cannot load or parse, the catch builds a
            // plain Component from the legacy-formatted string, and null is returned only if that
            // also fails.
            Class<?> mm = Class.forName("dev.belrirex.performancex.libs.kyori.adventure.text.minimessage.MiniMessage");
            Object inst = mm.getMethod("miniMessage").invoke(null);
            // Legacy colour codes are translated before MiniMessage parses the text.
            return mm.getMethod("deserialize", String.class)
                    .invoke(inst, TextUtil.translateLegacyCodes(s));
        } catch (Throwable t) {
            // Fallback: plain Component built from the legacy-formatted text.
            try {
                Class<?> comp = Class.forName("dev.belrirex.performancex.libs.kyori.adventure.text.Component");
                return comp.getMethod("text", String.class)
                        .invoke(null, TextUtil.toLegacy(s));
            } catch (Throwable ignored2) {}
            return null;
        }
    }
}
