package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Exposes whether entity processing should skip flying players.
 */
public final class FlightControlIntegration extends AbstractIntegration {
    public static final String ID = "flightcontrol";
    /**
     * Volatile so readers on other threads see the value written in onEnable; it stays false until
     * the first enable.
     */
    private volatile boolean skipFlyingPlayerEntities;

    public FlightControlIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "FlightControl"; }
    @Override public String id() { return ID; }

    public boolean skipFlyingPlayerEntities() { return skipFlyingPlayerEntities; }

    @Override
    protected void onEnable() throws Exception {
        // Read before the presence check, so the flag is updated even when enabling then fails.
        skipFlyingPlayerEntities = getConfig().getBoolean("skip_flying_player_entities", true);
        Plugin fc = plugin.getServer().getPluginManager().getPlugin("FlightControl");
        if (fc == null) throw new Exception("FlightControl plugin not found");
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
