/*
 * Confirms Puzzles Lib is present and reads two switches: whether the integration counts as
 * loaded, and whether capability initialisation should be coordinated. The class check runs before
 * either field is set, so a missing mod leaves both unchanged. disable sets both back to false.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class PuzzlesLibForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "puzzleslib";

    private final ForgeConfig config;

    private boolean loaded = false;

    private boolean coordinateCapabilityInit = false;

    public PuzzlesLibForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig cfg = integrationConfig();
        Class.forName("fuzs.puzzleslib.PuzzlesLib");
        loaded = cfg != null ? cfg.getBoolean("enabled", true) :
                 config.getBoolean("integrations.puzzleslib.enabled", true);
        // Uses the same lookup as loaded: the section key when a section exists, else
        // integrations.puzzleslib.coordinate_capability_init from the root config, defaulting to
        // true.
        coordinateCapabilityInit =
                cfg != null ? cfg.getBoolean("coordinate_capability_init", true) :
                config.getBoolean("integrations.puzzleslib.coordinate_capability_init", true);
    }

    @Override
    public void disable() {
        super.disable();
        loaded = false;
        coordinateCapabilityInit = false;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    public boolean coordinateCapabilityInit() {
        return coordinateCapabilityInit;
    }
}
