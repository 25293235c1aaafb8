/*
 * Reads one boolean setting in tryEnable and then probes for the target class;
 * coordinateParticleThrottle() exposes the result.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

/**
 * Defaults: coordinate_particle_throttle: true
 *
 */
public final class SodiumExtraFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "sodium-extra";

    //  Configurable fields
    private volatile boolean coordinateParticleThrottle = false;

    public SodiumExtraFabricIntegration(FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        // Read config values before confirming presence
        FabricConfig ic = integrationConfig();
        // With no per-integration section the value is simply true; no root-config key is
        // consulted.
        this.coordinateParticleThrottle =
                ic != null ? ic.getBoolean("coordinate_particle_throttle", true) : true;

        // Confirm Sodium Extra is actually installed
        Class.forName("me.flashyreese.mods.sodiumextra.SodiumExtraMod");
    }

    public boolean coordinateParticleThrottle() {
        return coordinateParticleThrottle;
    }
}
