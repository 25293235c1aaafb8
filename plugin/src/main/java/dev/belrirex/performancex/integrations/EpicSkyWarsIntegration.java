package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Requires a registered EpicSkyWars plugin and exposes one flag, read from config with a default
 * of true, for whether arena entities should be protected.
 */
public final class EpicSkyWarsIntegration extends AbstractIntegration {
    public static final String ID = "epicskywars";

    private volatile boolean protectArenaEntities = true;

    public EpicSkyWarsIntegration(PerformanceXPlugin plugin) { super(plugin); }
    @Override public String pluginName() { return "EpicSkyWars"; }
    @Override public String id() { return ID; }
    @Override protected void onEnable() throws Exception {
        // Read before the presence check, so the flag is updated even when enabling then throws.
        protectArenaEntities = getConfig().getBoolean("protect_arena_entities", true);
        Plugin p = plugin.getServer().getPluginManager().getPlugin("EpicSkyWars");
        if (p == null) throw new Exception("EpicSkyWars plugin not found");
    }
    @Override protected void onDisable() throws Exception {}
    public boolean protectArenaEntities() { return protectArenaEntities; }
}
