/*
 * Requires a plugin registered as QuakeCraft before enabling, and throws when the plugin manager
 * has none by that name. The id stays quake while pluginName() reports QuakeCraft.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

public final class QuakeIntegration extends AbstractIntegration {

    public static final String ID = "quake";

    public QuakeIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "QuakeCraft"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        if (plugin.getServer().getPluginManager().getPlugin("QuakeCraft") == null) {
            throw new Exception("QuakeCraft not found");
        }
    }

    @Override protected void onDisable() throws Exception {}
}
