/*
 * Checks on enable that ExtendedCages is loaded and caches the protect_caged_entities config flag,
 * which other code reads through protectCagedEntities(). The flag is read before the plugin
 * lookup, so it is updated even when that lookup throws and enabling fails.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class ExtendedCagesIntegration extends AbstractIntegration {

    public static final String ID = "extendedcages";
    /**
     * volatile so the value onEnable writes is visible to other threads calling the getter; it
     * stays true until onEnable first runs.
     */
    private volatile boolean protectCagedEntities = true;

    public ExtendedCagesIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "ExtendedCages";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        protectCagedEntities = getConfig().getBoolean("protect_caged_entities", true);
        Plugin target = plugin.getServer().getPluginManager().getPlugin("ExtendedCages");
        if (target == null) throw new Exception("ExtendedCages plugin not found");
    }

    @Override
    protected void onDisable() throws Exception {}

    public boolean protectCagedEntities() { return protectCagedEntities; }
}
