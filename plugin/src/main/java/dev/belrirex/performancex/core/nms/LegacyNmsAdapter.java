/*
 * Keeps per-entity long and int values in two in-memory concurrent maps keyed by entity UUID, and
 * shows labels as invisible, gravity-free ArmorStands with a visible custom name. Stored values
 * last only as long as this adapter does, and clearKeys drops them per entity. Both spawnLabel
 * overloads and spawnFloatingLabel build the same kind of stand; the two helpers differ only in
 * whether the stand is set as the host's passenger. Label text always passes through
 * TextUtil.toLegacy before it becomes a custom name.
 */
package dev.belrirex.performancex.core.nms;

import dev.belrirex.performancex.core.TextUtil;
import dev.belrirex.performancex.core.version.VersionInfo;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.plugin.Plugin;

/**
 * Implementation for servers without PDC: all keys live in in-memory maps keyed by entity UUID.
 * Labels are ArmorStands (no text displays).
 */
final class LegacyNmsAdapter implements NmsAdapter {

    @SuppressWarnings("unused") private final Plugin plugin;
    @SuppressWarnings("unused") private final VersionInfo info;
    /**
     * The outer map holds one inner map per entity. The inner map is created lazily on the first
     * set, so entities that are never written add no entry.
     */
    private final ConcurrentHashMap<UUID, ConcurrentHashMap<String, Long>>    longs = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<UUID, ConcurrentHashMap<String, Integer>> ints  = new ConcurrentHashMap<>();

    LegacyNmsAdapter(Plugin plugin, VersionInfo info) {
        this.plugin = plugin;
        this.info = info;
    }

    @Override public boolean hasPdc() { return false; }
    @Override public boolean hasTextDisplay() { return false; }

    @Override public void setLong(Entity e, String k, long v) {
        longs.computeIfAbsent(e.getUniqueId(), id -> new ConcurrentHashMap<>()).put(k, v);
    }

    /**
     * A missing entity or key yields -1, so a stored -1 reads the same as an absent value.
     */
    @Override public long getLong(Entity e, String k) {
        ConcurrentHashMap<String, Long> m = longs.get(e.getUniqueId());
        Long v = m == null ? null : m.get(k);
        return v == null ? -1L : v;
    }

    @Override public void setInt(Entity e, String k, int v) {
        ints.computeIfAbsent(e.getUniqueId(), id -> new ConcurrentHashMap<>()).put(k, v);
    }

    @Override public int getInt(Entity e, String k) {
        ConcurrentHashMap<String, Integer> m = ints.get(e.getUniqueId());
        Integer v = m == null ? null : m.get(k);
        return v == null ? -1 : v;
    }

    /**
     * Removes both inner maps in one call. Without this call, an entity's values stay in memory
     * after the entity is gone.
     */
    @Override public void clearKeys(Entity e) {
        longs.remove(e.getUniqueId());
        ints.remove(e.getUniqueId());
    }

    @Override public Entity spawnLabel(Location at, Entity host, String text) {
        return spawnLabel(at, host, text, LabelKind.AUTO);
    }

    /**
     * kind is ignored: TEXT_DISPLAY and ARMOR_STAND requests both produce an ArmorStand.
     */
    @Override public Entity spawnLabel(Location at, Entity host, String text, LabelKind kind) {
        return legacyArmorStandLabel(at, host, text);
    }

    @Override public Entity spawnFloatingLabel(Location at, String text) {
        return legacyFloatingArmorStand(at, text);
    }

    @Override public void updateLabel(Entity label, String text) {
        if (label == null) return;
        try {
            label.setCustomName(formatLegacy(text));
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
        // Ticks are clamped to at least 1, so 0 or -20 becomes 1. Any error from setTicksLived is
        // swallowed.
        try { item.setTicksLived(Math.max(1, ticks)); } catch (Throwable ignored) {}
    }

    @Override public void setNoAi(LivingEntity mob, boolean noAi) {
        // setAware is not present on every version, so it is looked up reflectively.
        try { mob.setAI(!noAi); } catch (Throwable ignored) {}
        try {
            Method setAware = LivingEntity.class.getMethod("setAware", boolean.class);
            setAware.invoke(mob, !noAi);
        } catch (Throwable ignored) {}
    }

    private static String formatLegacy(String s) {
        return TextUtil.toLegacy(s);
    }

    // ----- legacy-only helpers ---------------------------------------------------------

    private static Entity legacyArmorStandLabel(Location at, Entity host, String text) {
        try {
            // The stand spawns half a block above at. If the world is null or spawning fails, the
            // outer catch returns null instead of throwing.
            ArmorStand stand = (ArmorStand) at.getWorld().spawn(at.clone().add(0, 0.5, 0), ArmorStand.class);
            stand.setVisible(false);
            // Marker and small are wrapped separately, so a server that lacks either setter still
            // gets a named, invisible stand.
            try { stand.setMarker(true); } catch (Throwable ignored) {}
            try { stand.setSmall(true); } catch (Throwable ignored) {}
            stand.setGravity(false);
            stand.setCustomName(formatLegacy(text));
            stand.setCustomNameVisible(true);
            // Uses the single-passenger setPassenger call. If this fails, the stand is still
            // returned, just not attached.
            try { if (host != null) host.setPassenger(stand); } catch (Throwable ignored) {}
            return stand;
        } catch (Throwable t) {
            return null;
        }
    }

    private static Entity legacyFloatingArmorStand(Location at, String text) {
        try {
            ArmorStand stand = (ArmorStand) at.getWorld().spawn(at.clone().add(0, 0.5, 0), ArmorStand.class);
            stand.setVisible(false);
            try { stand.setMarker(true); } catch (Throwable ignored) {}
            try { stand.setSmall(true); } catch (Throwable ignored) {}
            stand.setGravity(false);
            stand.setCustomName(formatLegacy(text));
            stand.setCustomNameVisible(true);
            return stand;
        } catch (Throwable t) {
            return null;
        }
    }
}
