/*
 * Gates this integration on the plugin named by pluginName() being loaded; onEnable throws when it
 * is not, and nothing needs clearing on disable.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

public final class SpinWheelIntegration extends AbstractIntegration {

    public static final String ID = "spinwheel";

    public SpinWheelIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "SpinWheel";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // getPlugin returns null for any name with no loaded plugin, which is the only failure
        // checked.
        if (plugin.getServer().getPluginManager().getPlugin("SpinWheel") == null) {
            throw new Exception("SpinWheel not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
