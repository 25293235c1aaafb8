/*
 * Guards a TitleSystem dependency: onEnable looks TitleSystem up by name and throws if it is not
 * loaded, without keeping the result, so onDisable has nothing to release.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

/**
 * Integration with the TitleSystem plugin.
 */
public final class TitleSystemIntegration extends AbstractIntegration {

    public static final String ID = "titlesystem";

    public TitleSystemIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "TitleSystem";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // The lookup result is only null-checked here, never kept for later calls.
        if (plugin.getServer().getPluginManager().getPlugin(pluginName()) == null) {
            throw new Exception(pluginName() + " not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
