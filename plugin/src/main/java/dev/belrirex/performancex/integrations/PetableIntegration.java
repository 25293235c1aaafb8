/*
 * Lets enabling succeed only when a plugin named Petable is loaded, and reads the
 * protect_petable_entities setting, which other code can query through protectPetableEntities().
 * Disabling holds nothing to release.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class PetableIntegration extends AbstractIntegration {
    public static final String ID = "petable";
    /**
     * Volatile so the value written during enable is seen by any thread that later calls the
     * accessor.
     */
    private volatile boolean protectPetableEntities;

    public PetableIntegration(PerformanceXPlugin plugin) { super(plugin); }
    @Override public String pluginName() { return "Petable"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // Read before the presence check with true as the default, so the flag is set even when
        // enable then throws.
        protectPetableEntities = getConfig().getBoolean("protect_petable_entities", true);
        Plugin target = plugin.getServer().getPluginManager().getPlugin("Petable");
        if (target == null) throw new Exception("Petable plugin not found");
    }

    @Override
    protected void onDisable() throws Exception {
        // Petable does not require explicit cleanup
    }

    public boolean protectPetableEntities() {
        return protectPetableEntities;
    }
}
