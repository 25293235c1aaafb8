/*
 * Links the id bingo to the plugin named BingoReloaded: both pluginName and the enable check use
 * that name, and onEnable throws when the plugin manager cannot find it. No state is kept, so
 * onDisable is empty.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

public final class BingoIntegration extends AbstractIntegration {
    public static final String ID = "bingo";

    public BingoIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "BingoReloaded";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        if (plugin.getServer().getPluginManager().getPlugin("BingoReloaded") == null) {
            throw new Exception("BingoReloaded not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
