/*
 * Recognition-only integration whose identifier uses an underscore; enabling is a single
 * class-presence check.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

/**
 * Addition | Recognition integration for Sound Physics Remastered.
 * internal mod ID: "soundphysics_fab" (underscore, no digit)
 *
 */
public final class SoundPhysicsRemasteredFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "soundphysics_fab";

    public SoundPhysicsRemasteredFabricIntegration(FabricConfig config) {
        super(config);
    }

    @Override 
    public String id() { 
        return ID; 
    }

    @Override
    public void tryEnable() throws Throwable {
        // This probe targets a class in the same package as the soundphysicsfab probe but with a
        // different name, so only the class present on the classpath lets this integration enable.
        Class.forName("com.sonicether.soundphysics.SoundPhysicsMod"); 
    }
}
