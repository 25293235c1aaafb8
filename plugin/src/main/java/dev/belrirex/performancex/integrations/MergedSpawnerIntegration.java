/*
 * Checks that a plugin named MergedSpawner is loaded when enabled, throwing otherwise, and stores
 * nothing about it.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * MergedSpawner integration.
 *
 * <p>Detects MergedSpawner on the server. Plugin presence tracked only.</p>
 */
public final class MergedSpawnerIntegration extends AbstractIntegration {

    public static final String ID = "mergedspawner";

    public MergedSpawnerIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "MergedSpawner"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        final Plugin p = plugin.getServer().getPluginManager().getPlugin("MergedSpawner");
        // The found plugin is used only for the null test and then dropped; a missing plugin makes
        // enabling fail.
        if (p == null) throw new Exception("MergedSpawner not found");
    }

    /**
     * Empty because no state was created on enable.
     */
    @Override
    protected void onDisable() throws Exception {
    }
}
