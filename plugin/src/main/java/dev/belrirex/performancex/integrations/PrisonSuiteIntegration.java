/*
 * Reads the prison-tile protection toggle from config and makes enabling fail by throwing when no
 * plugin named PrisonSuite is loaded. The toggle is then exposed through protectPrisonTiles.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Requires the PrisonSuite plugin and exposes the prison-tile protection toggle.
 */
public final class PrisonSuiteIntegration extends AbstractIntegration {

    public static final String ID = "prisonsuite";

    /**
     * Volatile so that other threads see the value written in onEnable; it is true until config is
     * read.
     */
    private volatile boolean protectPrisonTiles = true;

    public PrisonSuiteIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "PrisonSuite";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // This is read before the presence check, so the toggle is updated even when enabling then
        // throws.
        protectPrisonTiles = getConfig().getBoolean("protect_prison_tiles", true);
        final Plugin target = plugin.getServer().getPluginManager().getPlugin("PrisonSuite");
        if (target == null) {
            throw new Exception("PrisonSuite plugin not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
        // no-op
    }

    public boolean protectPrisonTiles() { return protectPrisonTiles; }
}
