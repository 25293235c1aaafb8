/*
 * Reads one boolean from the integration's own config section, then probes for the target mod's
 * class; other code reads the flag through skipParticleSpawningOnLag().
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class ParticularFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "particular";

    /**
     * Declared volatile so a read on another thread sees the value written by tryEnable.
     */
    private volatile boolean skipParticleSpawningOnLag = true;

    public ParticularFabricIntegration(final FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        final FabricConfig ic = integrationConfig();
        // With no integration section the flag is plain true and no shared-config key is read; it
        // is assigned before the probe, so it is set even when the class is missing.
        this.skipParticleSpawningOnLag = ic != null
                ? ic.getBoolean("skip_particle_spawning_on_lag", true)
                : true;
        Class.forName("net.particulate.particular.Particular");
    }

    public boolean skipParticleSpawningOnLag() { return skipParticleSpawningOnLag; }
}
