package dev.belrirex.performancex.modules.itemdespawn.renderers;

import dev.belrirex.performancex.core.TextUtil;
import dev.belrirex.performancex.modules.itemdespawn.ItemLabelRenderer;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;

/**
 * Writes the label as the custom name of the dropped item itself —
 * no separate entity.
 */
public final class CustomNameLabelRenderer implements ItemLabelRenderer {

    @Override public boolean usesSeparateEntity() { return false; }

    @Override
    public Entity attach(Item item, String text) {
        applyName(item, text);
        // Always null, since the item itself carries the label and there is no separate entity to
        // track.
        return null;
    }

    @Override
    public void update(Item item, Entity label, String text) {
        applyName(item, text);
    }

    @Override
    public void detach(Item item, Entity label) {
        if (item == null) return;
        // The name is cleared without an isValid check, unlike applyName.
        try { item.setCustomName(null); item.setCustomNameVisible(false); }
        catch (Throwable ignored) {}
    }

    @Override
    public void hideLabel(Item item, Entity label) {
        if (item == null || !item.isValid()) return;
        try { item.setCustomNameVisible(false); } catch (Throwable ignored) {}
    }

    private void applyName(Item item, String text) {
        if (item == null || !item.isValid()) return;
        boolean applied = false;
        // Prefer the Adventure component overload so MiniMessage formatting survives.
        try {
            Object component = paperComponent(text);
            if (component != null) {
                // The Component type is looked up under the server's own package name. If it is
                // absent, or the item lacks customName(Component), the exception falls through to
                // the legacy path.
                Class<?> compIface = Class.forName("net.kyori.adventure.text.Component");
                item.getClass().getMethod("customName", compIface).invoke(item, component);
                item.setCustomNameVisible(true);
                applied = true;
            }
        } catch (Throwable ignored) { /* fall through to legacy */ }
        if (!applied) {
            // Bukkit API fallback: setCustomName takes a legacy-color string.
            try {
                // Reached when the component path is unavailable or throws, or when paperComponent
                // returned null.
                item.setCustomName(TextUtil.toLegacy(text));
                item.setCustomNameVisible(true);
            } catch (Throwable ignored) {}
        }
    }

    private static Object paperComponent(String s) {
        try {
            Class<?> mm = Class.forName("net.kyori.adventure.text.minimessage.MiniMessage");
            Object inst = mm.getMethod("miniMessage").invoke(null);
            // Legacy colour codes are translated before MiniMessage parsing, so strings mixing
            // both formats still render. Any failure yields null.
            return mm.getMethod("deserialize", String.class).invoke(inst, TextUtil.translateLegacyCodes(s));
        } catch (Throwable t) { return null; }
    }
}
