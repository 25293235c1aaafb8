/*
 * Recognition-only integration: a constant identifier and a class-load check, with no settings.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

/**
 * Addition | Recognition integration for Sound Physics.
 *
 */
public final class SoundPhysicsFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "soundphysicsfab";

    public SoundPhysicsFabricIntegration(FabricConfig config) {
        super(config);
    }

    @Override 
    public String id() { 
        return ID; 
    }

    @Override
    public void tryEnable() throws Throwable {
        // This class shares its package with the one probed by soundphysics_fab but has a
        // different name, so the two probes can succeed separately.
        Class.forName("com.sonicether.soundphysics.SoundPhysics"); 
    }
}
