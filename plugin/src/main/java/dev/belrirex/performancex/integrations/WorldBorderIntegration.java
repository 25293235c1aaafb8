/*
 * Verifies in onEnable that a plugin named WorldBorder is registered, and keeps the
 * throttle_border_scan setting for callers. Callers read it through throttleBorderScan(). The
 * class holds no other state.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Detects WorldBorder and exposes whether border scanning should be throttled.
 */
public final class WorldBorderIntegration extends AbstractIntegration {

    public static final String ID = "worldborder";

    /**
     * False until onEnable runs. It is volatile so that other threads observe the loaded value.
     */
    private volatile boolean throttleBorderScan;

    public WorldBorderIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "WorldBorder"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // Loaded first, so the setting is stored even if the lookup below fails. A missing key
        // yields true.
        throttleBorderScan = getConfig().getBoolean("throttle_border_scan", true);
        Plugin target = plugin.getServer().getPluginManager().getPlugin("WorldBorder");
        if (target == null) throw new Exception("WorldBorder plugin not found");
    }

    @Override
    protected void onDisable() throws Exception { /* nothing to clean */ }

    public boolean throttleBorderScan() { return throttleBorderScan; }
}
