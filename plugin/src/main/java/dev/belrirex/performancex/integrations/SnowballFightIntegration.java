/*
 * Enables an integration whose only work is to confirm the plugin named by pluginName() is loaded,
 * throwing from onEnable when it is not.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

public final class SnowballFightIntegration extends AbstractIntegration {

    public static final String ID = "snowballfight";

    public SnowballFightIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "SnowballFight";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // getPlugin returns null for a name with no loaded plugin; onDisable has nothing to undo.
        if (plugin.getServer().getPluginManager().getPlugin("SnowballFight") == null) {
            throw new Exception("SnowballFight not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
