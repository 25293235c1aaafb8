/*
 * Requires a loaded plugin named "LotteryPro" to enable, throwing from onEnable when the plugin
 * manager cannot find it. Nothing is retained, so onDisable is empty.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

public final class LotteryProIntegration extends AbstractIntegration {

    public static final String ID = "lotterypro";

    public LotteryProIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "LotteryPro";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // Looks up the same name that pluginName returns.
        if (plugin.getServer().getPluginManager().getPlugin("LotteryPro") == null) {
            throw new Exception("LotteryPro not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
