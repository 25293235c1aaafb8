/*
 * Enables only when the plugin manager knows a plugin called WoolWars. Otherwise onEnable throws.
 * Nothing is cached or configured, which is why onDisable is empty.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

public final class WoolWarsIntegration extends AbstractIntegration {
    public static final String ID = "woolwars";

    public WoolWarsIntegration(PerformanceXPlugin plugin) { super(plugin); }
    @Override public String pluginName() { return "WoolWars"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // Same string as pluginName(). A mismatch would make enabling fail even with WoolWars
        // installed.
        if (plugin.getServer().getPluginManager().getPlugin("WoolWars") == null) {
            throw new Exception("WoolWars not found");
        }
    }

    @Override protected void onDisable() throws Exception { }
}
