/*
 * Checks that the region-flags plugin is loaded, reads whether entity caps should be coordinated
 * with it, and keeps a reference to its instance. onEnable throws when the plugin is absent.
 * Otherwise the reference comes from a reflective static getInstance call, or from the Plugin
 * object itself when that lookup fails. onDisable drops the reference, and only the toggle is
 * exposed to callers.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/** WGCustomFlags — reflection guard + entity cap coordination toggle */
public final class WGCustomFlagsIntegration extends AbstractIntegration {

    public static final String ID = "wgcustomflags";

    private Object wgCustomFlagsInstance;
    private volatile boolean coordinateEntityCapsWithWG = true;

    public WGCustomFlagsIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "WGCustomFlags"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        coordinateEntityCapsWithWG = getConfig().getBoolean("coordinate_entity_caps_with_wg", true);
        Plugin wcfPlugin = plugin.getServer().getPluginManager().getPlugin("WGCustomFlags");
        if (wcfPlugin == null) throw new Exception("WGCustomFlags plugin not found");
        // Catching Throwable sends a missing class, a missing method and a failing call alike to
        // the fallback, so none of them fails enable.
        try {
            Class<?> apiCls = Class.forName("net.luckperms.wgcustomflags.WGCustomFlagsPlugin");
            wgCustomFlagsInstance = apiCls.getMethod("getInstance").invoke(null);
        } catch (Throwable ignored) {
            wgCustomFlagsInstance = wcfPlugin;
        }
        plugin.getLogger().info("[PerformanceX] WGCustomFlags integration enabled (coordinateEntityCapsWithWG=" + coordinateEntityCapsWithWG + ").");
    }

    @Override
    protected void onDisable() throws Exception {
        wgCustomFlagsInstance = null;
        plugin.getLogger().info("[PerformanceX] WGCustomFlags integration disabled.");
    }

    public boolean isCoordinateEntityCapsWithWG() {
        return coordinateEntityCapsWithWG;
    }
}
