/*
 * Enabling succeeds only if the plugin manager returns a loaded "MinigamesPro" plugin; otherwise
 * it throws an Exception saying it was not found. The class holds no fields besides its id and
 * reads no config, and disabling does nothing.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

public final class MinigamesProIntegration extends AbstractIntegration {
    
    public static final String ID = "minigamespro";
    
    public MinigamesProIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }
    
    @Override
    public String pluginName() {
        return "MinigamesPro";
    }
    
    @Override
    public String id() {
        return ID;
    }
    
    @Override
    protected void onEnable() throws Exception {
        if (plugin.getServer().getPluginManager().getPlugin("MinigamesPro") == null) {
            throw new Exception("MinigamesPro not found");
        }
    }
    
    @Override
    protected void onDisable() throws Exception {
    }
}
