/*
 * Tracks whether one mod integration is active and whether its entities should be protected.
 * tryEnable probes the mod's class and reads both flags from the section config or the global
 * config, the getters expose them, and disable resets both to false.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class GateOfBabylonForgeIntegration extends AbstractForgeIntegration {

    private final ForgeConfig config;
    public static final String ID = "gateofbabylon";

    private boolean loaded = false;

    /**
     * False until tryEnable succeeds, and again after disable.
     */
    private boolean protectGateEntities = false;

    public GateOfBabylonForgeIntegration(final ForgeConfig config) {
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
        final ForgeConfig ic = integrationConfig();
        // Both flags are assigned only after this probe, so a missing class leaves them unchanged.
        Class.forName("net.silentchaos512.gob.GateOfBabylon");
        this.loaded = ic != null ? ic.getBoolean("enabled", true)
                : config.getBoolean("integrations.gateofbabylon.enabled", true);
        // Read independently of enabled. With enabled false and protect_gate_entities unset,
        // loaded is false while this is true, because true is the fallback.
        this.protectGateEntities = ic != null ? ic.getBoolean("protect_gate_entities", true)
                : config.getBoolean("integrations.gateofbabylon.protect_gate_entities", true);
    }

    @Override
    public void disable() {
        super.disable();
        this.loaded = false;
        // Cleared alongside loaded, so after disable a caller never sees protection on.
        this.protectGateEntities = false;
    }

    @Override
    public boolean isLoaded() {
        return this.loaded;
    }

    /**
     * Reports the stored value only. It does not check isLoaded.
     */
    public boolean protectGateEntities() {
        return this.protectGateEntities;
    }

}
