/*
 * Confirms during onEnable that WilderWorld is registered with the plugin manager, and stores the
 * protect_wilder_creatures setting. Callers then read that setting through
 * protectWilderCreatures().
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class WilderWorldIntegration extends AbstractIntegration {
    public static final String ID = "wilderworld";
    /**
     * Starts as true, so the getter reports protection even before onEnable has loaded the config.
     */
    private volatile boolean protectWilderCreatures = true;

    public WilderWorldIntegration(PerformanceXPlugin plugin) { super(plugin); }
    @Override public String pluginName() { return "WilderWorld"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // Assigned ahead of the lookup, so a missing WilderWorld still leaves the configured value
        // in place. An absent key yields true.
        protectWilderCreatures = getConfig().getBoolean("protect_wilder_creatures", true);
        Plugin target = plugin.getServer().getPluginManager().getPlugin("WilderWorld");
        if (target == null) throw new Exception("WilderWorld plugin not found");
    }

    @Override protected void onDisable() throws Exception { }

    public boolean protectWilderCreatures() { return protectWilderCreatures; }
}
