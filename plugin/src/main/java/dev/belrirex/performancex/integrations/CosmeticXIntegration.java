/*
 * Makes the CosmeticX plugin an integration that enables only when a plugin of that exact name is
 * loaded, and throws otherwise. It keeps no state.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

public final class CosmeticXIntegration extends AbstractIntegration {
    public static final String ID = "cosmeticx";

    public CosmeticXIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "CosmeticX";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // The literal is independent of pluginName() and must match it exactly, including case.
        if (plugin.getServer().getPluginManager().getPlugin("CosmeticX") == null)
            throw new Exception("CosmeticX not found");
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
