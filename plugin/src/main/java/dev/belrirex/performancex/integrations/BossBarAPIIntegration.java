/*
 * Enables by reading an exclusion flag, requiring a plugin registered as "BossBarAPI", and then
 * trying to fetch the API singleton by reflection. If reflection fails for any reason, the plugin
 * object itself is stored in place of the singleton, so enable still succeeds once the plugin is
 * found. Disabling clears that stored reference.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Integration: BossBarAPI
 *
 * Reads the "exclude_boss_bar_entities" setting, verifies that BossBarAPI is
 * installed and keeps a reference to its API instance.
 */
public final class BossBarAPIIntegration extends AbstractIntegration {

    public static final String ID = "bossbarapi";

    /**
     * Starts as true, so the accessor reports exclusion even before onEnable has run.
     */
    private volatile boolean excludeBossBarEntities = true;
    /**
     * Holds either the object returned by the static getInstance() call or, when that call fails,
     * the BossBarAPI plugin instance.
     */
    private Object bossBarApiInstance;

    public BossBarAPIIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "BossBarAPI"; }
    @Override public String id()        { return ID; }

    @Override
    protected void onEnable() throws Exception {
        excludeBossBarEntities = getConfig().getBoolean("exclude_boss_bar_entities", true);
        Plugin bbPlugin = plugin.getServer().getPluginManager().getPlugin("BossBarAPI");
        // This is the only hard failure. Every reflection problem after this point is absorbed by
        // the catch below.
        if (bbPlugin == null) throw new Exception("BossBarAPI plugin not found");

        // Try to grab the API singleton (optional — integration continues without it).
        try {
            Class<?> bossBarApi = Class.forName("org.inventivetalent.bossbar.BossBarAPI");
            // invoke(null) treats getInstance as a static method, so a non-static method, a
            // missing class or a missing method all land in the catch.
            bossBarApiInstance  = bossBarApi.getMethod("getInstance").invoke(null);
        } catch (Throwable ignored) {
            bossBarApiInstance = bbPlugin;
        }
        plugin.getLogger().info("[PerformanceX] BossBarAPIIntegration enabled.");
    }

    @Override
    protected void onDisable() throws Exception {
        // Dropping the reference means a later enable has to fetch it again.
        bossBarApiInstance = null;
        plugin.getLogger().info("[PerformanceX] BossBarAPIIntegration disabled.");
    }

    public boolean isExcludeBossBarEntities() { return excludeBossBarEntities; }
}
