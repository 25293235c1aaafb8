/*
 * Enabling throws a checked Exception unless the plugin manager returns a loaded "MorphPlus"
 * plugin. The class keeps only its id constant, reads no config, and its disable hook is empty.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

public final class MorphPlusIntegration extends AbstractIntegration {
    
    public static final String ID = "morphplus";
    
    public MorphPlusIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }
    
    @Override
    public String pluginName() {
        return "MorphPlus";
    }
    
    @Override
    public String id() {
        return ID;
    }
    
    @Override
    protected void onEnable() throws Exception {
        if (plugin.getServer().getPluginManager().getPlugin("MorphPlus") == null) {
            throw new Exception("MorphPlus not found");
        }
    }
    
    @Override
    protected void onDisable() throws Exception {
    }
}
