/*
 * Recognition-only integration keyed by a constant identifier; enabling is a single class-load
 * probe with no settings.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

/**
 * Addition | Recognition integration for Savage & Ravage.
 *
 */
public final class SavageAndRavageFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "savageandravage";

    public SavageAndRavageFabricIntegration(FabricConfig config) {
        super(config);
    }

    @Override 
    public String id() { 
        return ID; 
    }

    @Override
    public void tryEnable() throws Throwable {
        // A missing class surfaces as ClassNotFoundException from tryEnable, which declares
        // Throwable and so lets any failure through.
        Class.forName("com.teamabnormals.savage_and_ravage.core.SavageAndRavage"); 
    }
}
