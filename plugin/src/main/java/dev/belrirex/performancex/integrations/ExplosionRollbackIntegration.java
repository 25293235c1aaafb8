/*
 * onEnable asks the server's plugin manager for a plugin registered as ExplosionRollback and
 * throws an Exception when none is found, and that lookup is the only check made. The plugin it
 * finds is not kept, so onDisable has nothing to release.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Integration with ExplosionRollback. Enables only when the ExplosionRollback plugin is present.
 */
public final class ExplosionRollbackIntegration extends AbstractIntegration {

    /**
     * Fixed lowercase key that id() returns for this integration.
     */
    public static final String ID = "explosionrollback";

    public ExplosionRollbackIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "ExplosionRollback";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        Plugin target = plugin.getServer().getPluginManager().getPlugin("ExplosionRollback");
        if (target == null) {
            throw new Exception("ExplosionRollback not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {}
}
