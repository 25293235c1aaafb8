/*
 * Reads one coordination flag and checks that a plugin registered as "BKCommonLib" is installed.
 * The flag is exposed through coordinateBlockPhysicsEntities().
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class BKCommonLibIntegration extends AbstractIntegration {

    public static final String ID = "bkcommonlib";

    /**
     * Starts as true, so the getter returns the same value as the configuration default even
     * before onEnable runs.
     */
    private volatile boolean coordinateBlockPhysicsEntities = true;

    public BKCommonLibIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "BKCommonLib";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // Assigned before the presence check, so the configured value is kept even if onEnable
        // then throws for a missing plugin.
        coordinateBlockPhysicsEntities = getConfig().getBoolean("coordinate_block_physics_entities", true);
        Plugin target = plugin.getServer().getPluginManager().getPlugin("BKCommonLib");
        if (target == null) {
            throw new Exception("BKCommonLib plugin not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {}

    public boolean coordinateBlockPhysicsEntities() {
        return coordinateBlockPhysicsEntities;
    }
}
