/*
 * On enable, fails with an Exception unless a server plugin named RankUp is loaded; it keeps no
 * state and has nothing to release on disable.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

public final class RankUpIntegration extends AbstractIntegration {

    public static final String ID = "rankup";

    public RankUpIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "RankUp";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // The name comes from pluginName() for both the lookup and the message, keeping them in
        // step.
        if (this.plugin.getServer().getPluginManager().getPlugin(pluginName()) == null) {
            throw new Exception(pluginName() + " not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
