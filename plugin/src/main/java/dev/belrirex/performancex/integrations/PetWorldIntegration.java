package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * PetWorld integration. Reads the {@code protect_pet_entities} setting (default {@code true})
 * and exposes it through {@link #protectPetEntities()}. Enabling fails when PetWorld is not
 * installed.
 */
public final class PetWorldIntegration extends AbstractIntegration {

    public static final String ID = "petworld";

    /**
     * Volatile, so a value written during enable is visible to threads that later read it through
     * the accessor.
     */
    private volatile boolean protectPetEntities;

    public PetWorldIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "PetWorld";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // The setting is read before the presence check, so the field is updated even when
        // enabling then fails.
        this.protectPetEntities = getConfig().getBoolean("protect_pet_entities", true);
        Plugin target = plugin.getServer().getPluginManager().getPlugin("PetWorld");
        if (target == null) {
            throw new Exception("PetWorld plugin not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {}

    /**
     * Holds the value from the last onEnable call, or false if onEnable has never run.
     */
    public boolean protectPetEntities() {
        return protectPetEntities;
    }
}
