/*
 * Integration for the PetSystemX plugin: enabling succeeds only when a plugin with that exact name
 * is loaded, and nothing is set up or torn down.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * PetSystemX integration — enables only when the PetSystemX plugin is present.
 */
public final class PetSystemXIntegration extends AbstractIntegration {

    /**
     * The string returned by id() for this integration.
     */
    public static final String ID = "petsystemx";

    public PetSystemXIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "PetSystemX";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // The lookup is by exact plugin name, which is distinct from PetSystem. Throwing when it
        // is absent makes the enable attempt fail.
        Plugin p = plugin.getServer().getPluginManager().getPlugin("PetSystemX");
        if (p == null) {
            throw new Exception("PetSystemX not found");
        }
    }

    /**
     * Enabling acquires nothing, so disabling has nothing to release.
     */
    @Override
    protected void onDisable() throws Exception {
        // No cleanup needed
    }
}
