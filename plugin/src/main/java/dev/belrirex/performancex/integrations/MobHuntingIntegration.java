/*
 * Stores the protect_hunt_target_entities flag from config, defaulting to true, then requires a
 * loaded "MobHunting" plugin and throws if it is missing. The flag is read through
 * protectHuntTargetEntities(); disabling does not reset it.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class MobHuntingIntegration extends AbstractIntegration {
    
    public static final String ID = "mobhunting";
    
    /**
     * Volatile so a write from onEnable is seen by readers on other threads.
     */
    private volatile boolean protectHuntTargetEntities;
    
    public MobHuntingIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }
    
    @Override
    public String pluginName() {
        return "MobHunting";
    }
    
    @Override
    public String id() {
        return ID;
    }
    
    @Override
    protected void onEnable() throws Exception {
        // Set before the plugin check, so a failed enable still leaves the configured value in
        // place.
        this.protectHuntTargetEntities = getConfig().getBoolean("protect_hunt_target_entities", true);
        final Plugin target = plugin.getServer().getPluginManager().getPlugin("MobHunting");
        if (target == null) {
            throw new Exception("MobHunting plugin not found");
        }
    }
    
    @Override
    protected void onDisable() throws Exception {
    }
    
    public boolean protectHuntTargetEntities() {
        return protectHuntTargetEntities;
    }
}
