/*
 * Lets the CosmeticsPlus plugin be enabled as an integration only when a plugin of that exact name
 * is loaded. It holds no settings or state.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

public final class CosmeticsPlusIntegration extends AbstractIntegration {
    public static final String ID = "cosmeticsplus";

    public CosmeticsPlusIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "CosmeticsPlus";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // A null lookup is turned into an exception, which is the only way enabling fails.
        if (plugin.getServer().getPluginManager().getPlugin("CosmeticsPlus") == null)
            throw new Exception("CosmeticsPlus not found");
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
