/*
 * Reads one config flag, fails the enable when the ItemEdit plugin is absent, and otherwise stores
 * a reference to it. The reference comes from a reflective static getInstance call, or the loaded
 * plugin object if that fails. onDisable drops the reference, and the getter returns the flag read
 * at enable, true until then.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class ItemEditIntegration extends AbstractIntegration {

    public static final String ID = "itemedit";

    private Object itemEditInstance; // store the plugin instance
    private volatile boolean protectDisplayEntitiesDuringEdit = true;

    public ItemEditIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "ItemEdit"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // The flag is read before the presence check, so it is set even when enable then throws.
        protectDisplayEntitiesDuringEdit = getConfig().getBoolean("protect_display_entities_during_edit", true);

        Plugin iePlugin = plugin.getServer().getPluginManager().getPlugin("ItemEdit");
        if (iePlugin == null) {
            throw new Exception("ItemEdit plugin not found");
        }

        // Try to get the real instance via reflection if ItemEdit API exposes it
        try {
            // Any failure here, including a missing class or method, falls through to the catch.
            itemEditInstance = Class.forName("com.itemedit.ItemEdit")
                    .getMethod("getInstance")
                    .invoke(null);
        } catch (Throwable ignored) {
            itemEditInstance = iePlugin; // fallback to plugin instance
        }

        plugin.getLogger().info("[PerformanceX] ItemEditIntegration enabled.");
    }

    @Override
    protected void onDisable() throws Exception {
        itemEditInstance = null;
        plugin.getLogger().info("[PerformanceX] ItemEditIntegration disabled.");
    }

    public boolean isProtectDisplayEntitiesDuringEdit() {
        return protectDisplayEntitiesDuringEdit;
    }
}
