/*
 * Reads one culling switch from config and requires the HuskWarps plugin to be loaded. onEnable
 * stores the switch, throws if no plugin named HuskWarps is loaded, and otherwise keeps a
 * reference to a HuskWarps object: first from a reflective static getInstance call, or the Bukkit
 * plugin object when that call fails. onDisable drops the reference, and
 * isExcludeHologramsFromCulling exposes the switch.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * HuskWarps integration:
 * - config switch for excluding holograms from culling
 */
public final class HuskWarpsIntegration extends AbstractIntegration {

    public static final String ID = "huskwarps";

    private Object huskWarpsInstance;
    /**
     * volatile so the value written in onEnable is seen by threads calling the getter; it stays
     * true until onEnable runs.
     */
    private volatile boolean excludeHologramsFromCulling = true;

    public HuskWarpsIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() { return "HuskWarps"; }

    @Override
    public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // Read before the presence check, so the switch is updated even when enabling then throws.
        excludeHologramsFromCulling = getConfig().getBoolean("exclude_holograms_from_culling", true);

        Plugin hwPlugin = plugin.getServer().getPluginManager().getPlugin("HuskWarps");
        if (hwPlugin == null) {
            // The exception propagates out of onEnable, so enabling fails rather than continuing
            // without the plugin.
            throw new Exception("HuskWarps plugin not found");
        }
        // Reflect into the plugin's internal instance if possible
        try {
            Class<?> hwMainCls = Class.forName("net.william278.huskwarps.HuskWarps");
            // Any failure here, whether the class is missing, it has no getInstance, or the call
            // throws, is caught by the Throwable handler below.
            this.huskWarpsInstance = hwMainCls.getMethod("getInstance").invoke(null);
        } catch (Throwable t) {
            // Fall back to the Bukkit plugin instance
            this.huskWarpsInstance = hwPlugin;
        }

        plugin.getLogger().info("[PerformanceX] HuskWarps integration enabled (excludeHologramsFromCulling="
                + excludeHologramsFromCulling + ").");
    }

    @Override
    protected void onDisable() throws Exception {
        this.huskWarpsInstance = null;
        plugin.getLogger().info("[PerformanceX] HuskWarps integration disabled.");
    }

    public boolean isExcludeHologramsFromCulling() {
        return excludeHologramsFromCulling;
    }
}
