/*
 * Checks when enabled that a plugin registered as "MarriageMaster" is loaded, and keeps no
 * references afterwards.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

public final class MarriageMasterIntegration extends AbstractIntegration {

    public static final String ID = "marriagemaster";

    public MarriageMasterIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "MarriageMaster"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // The result is only tested, not kept; a null means no loaded plugin has this exact name,
        // so onEnable throws.
        if (plugin.getServer().getPluginManager().getPlugin("MarriageMaster") == null) {
            throw new Exception("MarriageMaster not found");
        }
    }

    @Override protected void onDisable() throws Exception {
    }
}
