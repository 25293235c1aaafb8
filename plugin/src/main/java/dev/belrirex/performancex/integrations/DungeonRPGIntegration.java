/*
 * Integration for DungeonRPG that reads a boss-protection flag on enable and requires the
 * DungeonRPG plugin to be loaded. It also lets callers recognise dungeon bosses by the scoreboard
 * tag dungeon_boss. The flag and the tag check are independent: isDungeonBoss answers the same way
 * whatever protectDungeonBosses holds.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.entity.Entity;
import org.bukkit.plugin.Plugin;

public final class DungeonRPGIntegration extends AbstractIntegration {

    public static final String ID = "dungeonrpg";

    /**
     * This value is compared exactly against the entity's scoreboard tags, so its spelling and
     * case must equal the tag put on the entity.
     */
    private static final String BOSS_TAG = "dungeon_boss";

    /**
     * Volatile so that a value written during onEnable is seen by reads on other threads.
     */
    private volatile boolean protectDungeonBosses;

    public DungeonRPGIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "DungeonRPG"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        protectDungeonBosses = getConfig().getBoolean("protect_dungeon_bosses", true);
        Plugin target = plugin.getServer().getPluginManager().getPlugin(pluginName());
        if (target == null) throw new Exception("DungeonRPG plugin not found");
    }

    @Override protected void onDisable() throws Exception {}

    public boolean protectDungeonBosses() { return protectDungeonBosses; }

    /** Check if entity has dungeon_boss scoreboard tag. */
    public boolean isDungeonBoss(Entity e) {
        if (e == null) return false;
        try {
            // A null entity or any error while reading the tags ends in false.
            return e.getScoreboardTags().contains(BOSS_TAG);
        } catch (Throwable ignored) { }
        return false;
    }
}
