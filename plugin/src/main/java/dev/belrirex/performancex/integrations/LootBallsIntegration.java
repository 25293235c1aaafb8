/*
 * Reads protect_loot_ball_entities from config and requires a loaded plugin named "LootBalls" when
 * enabling. Other code reads the flag through isProtectLootBallEntities.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class LootBallsIntegration extends AbstractIntegration {

    public static final String ID = "lootballs";

    /**
     * Has no initializer, so it is false until onEnable reads config, where the default is true.
     * Volatile for reads from other threads.
     */
    private volatile boolean protectLootBallEntities;

    public LootBallsIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "LootBalls";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // Read before the presence check, so the flag is set even if enabling then fails.
        protectLootBallEntities = getConfig().getBoolean("protect_loot_ball_entities", true);
        Plugin target = plugin.getServer().getPluginManager().getPlugin("LootBalls");
        if (target == null) {
            throw new Exception("LootBalls plugin not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }

    public boolean isProtectLootBallEntities() {
        return protectLootBallEntities;
    }
}
