/*
 * Detects the structory mod and reads an enabled flag plus a flag for protecting entities around
 * structures, both defaulting to true. The main class must load before either flag is assigned.
 * disable resets both to false, and isLoaded and protectEntityAroundStructures expose them.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class StructoryForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "structory";
    
    private final ForgeConfig config;
    private boolean loaded = false;
    private boolean protectEntityAroundStructures = false;

    public StructoryForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override public String id() { return ID; }
    @Override public String modId() { return "structory"; }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig integrationCfg = integrationConfig();
        // Checked before the settings are read; throws when the mod is missing.
        Class.forName("com.starmute.structory.Structory");
        // Reads the flag from the integration section when one exists, otherwise from
        // integrations.structory.enabled in the top-level config. A missing key counts as true.
        loaded = integrationCfg != null ? integrationCfg.getBoolean("enabled", true) : config.getBoolean("integrations.structory.enabled", true);
        // The config key is plural (protect_entities_around_structures) while the field and getter
        // are singular. Any rename must keep the key strings unchanged, or existing settings stop
        // being read.
        protectEntityAroundStructures = integrationCfg != null
                ? integrationCfg.getBoolean("protect_entities_around_structures", true)
                : config.getBoolean("integrations.structory.protect_entities_around_structures", true);
    }

    @Override
    public void disable() {
        super.disable();
        loaded = false;
        protectEntityAroundStructures = false;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Reads false until tryEnable succeeds and again after disable. It can be true while loaded is
     * false.
     */
    public boolean protectEntityAroundStructures() {
        return protectEntityAroundStructures;
    }
}
