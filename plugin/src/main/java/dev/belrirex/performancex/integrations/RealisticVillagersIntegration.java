/*
 * On enable, reads the coordinate_villager_ai setting, then throws unless a RealisticVillagers
 * plugin is loaded; coordinateVillagerAi() exposes the setting, and disabling leaves it as it was.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Hooks into RealisticVillagers.
 */
public final class RealisticVillagersIntegration extends AbstractIntegration {

    /**
     * Lower-case key returned by id(); the server lookup uses pluginName() instead.
     */
    public static final String ID = "realisticvillagers";

    /**
     * Volatile so a value written in onEnable is seen by other threads reading it through the
     * accessor.
     */
    private volatile boolean coordinateVillagerAi;

    public RealisticVillagersIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "RealisticVillagers";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // Stored before the presence check, so the flag is already set even if enabling then
        // throws; an absent key gives true.
        this.coordinateVillagerAi = getConfig().getBoolean("coordinate_villager_ai", true);

        Plugin target =
                plugin.getServer().getPluginManager().getPlugin(pluginName());
        if (target == null) {
            throw new Exception(pluginName() + " plugin not found");
        }
    }

    @Override
    protected void onDisable() throws Exception { /* no-op */ }

    /** Whether villager AI processing should be coordinated with PerformanceX. */
    public boolean coordinateVillagerAi() {
        return coordinateVillagerAi;
    }
}
