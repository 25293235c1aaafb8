/*
 * Checks when enabled that a plugin registered as "MarriageReloaded" is loaded, and holds no state
 * while enabled.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

public final class MarriageReloadedIntegration extends AbstractIntegration {

    public static final String ID = "marriagereloaded";

    public MarriageReloadedIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "MarriageReloaded"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // The result is only tested, not kept; a null means no loaded plugin has this exact name,
        // so onEnable throws.
        if (plugin.getServer().getPluginManager().getPlugin("MarriageReloaded") == null) {
            throw new Exception("MarriageReloaded not found");
        }
    }

    @Override protected void onDisable() throws Exception {
    }
}
