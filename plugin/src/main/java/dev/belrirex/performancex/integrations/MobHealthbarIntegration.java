/*
 * Stores the exclude_healthbar_entities flag from config, defaulting to true, and then requires a
 * loaded "MobHealthbar" plugin, throwing if the plugin manager cannot find it. Other code reads
 * the flag through excludeHealthbarEntities(); disabling leaves it unchanged.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class MobHealthbarIntegration extends AbstractIntegration {
    
    public static final String ID = "mobhealthbar";
    
    /**
     * Volatile so the value written in onEnable is visible to readers on other threads without
     * locking.
     */
    private volatile boolean excludeHealthbarEntities;
    
    public MobHealthbarIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }
    
    @Override
    public String pluginName() {
        return "MobHealthbar";
    }
    
    @Override
    public String id() {
        return ID;
    }
    
    @Override
    protected void onEnable() throws Exception {
        // Read before the presence check, so the flag keeps its configured value even when
        // enabling then throws.
        this.excludeHealthbarEntities = getConfig().getBoolean("exclude_healthbar_entities", true);
        final Plugin target = plugin.getServer().getPluginManager().getPlugin("MobHealthbar");
        if (target == null) {
            throw new Exception("MobHealthbar plugin not found");
        }
    }
    
    @Override
    protected void onDisable() throws Exception {
    }
    
    public boolean excludeHealthbarEntities() {
        return excludeHealthbarEntities;
    }
}
