/*
 * Checks that the TransformationPlugin is loaded: onEnable looks it up by pluginName() and throws
 * if absent; the result is not stored, so onDisable has nothing to release.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

/**
 * Integration with the TransformationPlugin.
 */
public final class TransformationIntegration extends AbstractIntegration {

    public static final String ID = "transformation";

    public TransformationIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        // The lookup name carries a Plugin suffix that the ID "transformation" does not.
        return "TransformationPlugin";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        if (plugin.getServer().getPluginManager().getPlugin(pluginName()) == null) {
            throw new Exception(pluginName() + " not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
