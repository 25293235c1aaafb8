/*
 * Enables the "morroblivion_structure" integration once its main class loads, then reads whether
 * it is enabled and whether structure entities are protected. Both flags are taken from the
 * integration's own section if present, otherwise from keys prefixed
 * "integrations.morroblivion_structure.". disable resets both to false.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class MorroblivionStructureForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "morroblivion_structure";
    private final ForgeConfig config;
    private boolean loaded = false;
    /**
     * Starts true, so protectStructureEntities answers true even before tryEnable runs.
     */
    private boolean protectStructureEntities = true;

    public MorroblivionStructureForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "morroblivion_structure";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig modConfig = integrationConfig();
        // If the class is missing this throws, and both flags keep their previous values.
        Class.forName("com.morroblivion.structure.MorroblivionStructure");
        loaded = modConfig != null
                ? modConfig.getBoolean("enabled", true)
                : config.getBoolean("integrations.morroblivion_structure.enabled", true);
        protectStructureEntities = modConfig != null
                ? modConfig.getBoolean("protect_structure_entities", true)
                : config.getBoolean("integrations.morroblivion_structure.protect_structure_entities", true);
    }

    @Override
    public void disable() {
        super.disable();
        loaded = false;
        protectStructureEntities = false;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    public boolean protectStructureEntities() {
        return protectStructureEntities;
    }
}
