/*
 * Reads whether entity tracking should be coordinated and enables only when EntityTrackerFixer is
 * loaded. The flag is exposed through coordinateEntityTracking(); onDisable does not reset it.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class EntityTrackerFixerIntegration extends AbstractIntegration {
    public static final String ID = "entitytrackerfixer";
    /**
     * Volatile so the value set in onEnable is visible to other threads that read it.
     */
    private volatile boolean coordinateEntityTracking;

    public EntityTrackerFixerIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "EntityTrackerFixer";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // The flag is set before the plugin check, so it holds the config value even when enabling
        // fails; it defaults to true when the key is absent.
        coordinateEntityTracking = getConfig().getBoolean("coordinate_entity_tracking", true);
        Plugin target = plugin.getServer().getPluginManager().getPlugin("EntityTrackerFixer");
        if (target == null) {
            throw new Exception("EntityTrackerFixer plugin not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }

    public boolean coordinateEntityTracking() {
        return coordinateEntityTracking;
    }
}
