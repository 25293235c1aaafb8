/*
 * Enables only when a plugin named BattleField is loaded. It reads the protect_battle_entities
 * flag (default true) from config for callers of protectBattleEntities().
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class BattleFieldIntegration extends AbstractIntegration {

    public static final String ID = "battlefield";
    /**
     * volatile for visibility across threads. It has no initializer, so it reads false until
     * onEnable runs.
     */
    private volatile boolean protectBattleEntities;

    public BattleFieldIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "BattleField"; }
    @Override public String id()         { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // Read before the presence check, so the flag keeps its new value even if enabling then
        // throws.
        protectBattleEntities = getConfig().getBoolean("protect_battle_entities", true);
        Plugin target = plugin.getServer().getPluginManager().getPlugin("BattleField");
        if (target == null) throw new Exception("BattleField plugin not found");
    }

    @Override
    protected void onDisable() throws Exception {}

    public boolean protectBattleEntities() { return protectBattleEntities; }
}
