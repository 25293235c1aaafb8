/*
 * Enabling only checks that the plugin manager can find a loaded "MobMerge" plugin and throws an
 * Exception when it cannot. There is no config, no stored state besides the id, and disabling is a
 * no-op.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class MobMergeIntegration extends AbstractIntegration {
    
    public static final String ID = "mobmerge";
    
    public MobMergeIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }
    
    @Override
    public String pluginName() {
        return "MobMerge";
    }
    
    @Override
    public String id() {
        return ID;
    }
    
    @Override
    protected void onEnable() throws Exception {
        final Plugin p = plugin.getServer().getPluginManager().getPlugin("MobMerge");
        if (p == null) {
            throw new Exception("MobMerge not found");
        }
    }
    
    @Override
    protected void onDisable() throws Exception {
    }
}
