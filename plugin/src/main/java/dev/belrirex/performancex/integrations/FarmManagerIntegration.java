package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Detects FarmManager and exposes whether farm entities should be coordinated.
 */
public final class FarmManagerIntegration extends AbstractIntegration {
    public static final String ID = "farmmanager";
    private volatile boolean coordinateFarmEntities = true;

    public FarmManagerIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "FarmManager"; }
    @Override public String id() { return ID; }

    public boolean coordinateFarmEntities() { return coordinateFarmEntities; }

    @Override
    protected void onEnable() throws Exception {
        // Read before the presence check, so the value is updated even when enabling then fails.
        coordinateFarmEntities = getConfig().getBoolean("coordinate_farm_entities", true);
        Plugin fm = plugin.getServer().getPluginManager().getPlugin("FarmManager");
        // Throwing aborts enabling, so the accessor keeps its last value while FarmManager is
        // absent.
        if (fm == null) throw new Exception("FarmManager plugin not found");
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
