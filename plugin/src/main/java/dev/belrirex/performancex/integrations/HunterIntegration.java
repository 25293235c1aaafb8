/*
 * Declares the hunter integration, which reports HunterPlugin as its plugin name. It enables only
 * when a plugin by that name is loaded and keeps no state.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

/**
 * The id hunter and the plugin name HunterPlugin differ, and the enable check looks up the
 * HunterPlugin name.
 */
public final class HunterIntegration extends AbstractIntegration {

    public static final String ID = "hunter";

    public HunterIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String id() { return ID; }
    @Override public String pluginName() { return "HunterPlugin"; }

    @Override
    protected void onEnable() throws Exception {
        if (plugin.getServer().getPluginManager().getPlugin("HunterPlugin") == null) {
            throw new Exception("HunterPlugin not found");
        }
    }
    @Override protected void onDisable() throws Exception {}
}
