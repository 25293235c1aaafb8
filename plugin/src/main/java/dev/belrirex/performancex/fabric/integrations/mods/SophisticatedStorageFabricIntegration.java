/*
 * Recognition-only integration with a constant identifier and a single class-presence probe.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

/**
 * Addition | Recognition integration for Sophisticated Storage.
 *
 */
public final class SophisticatedStorageFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "sophisticatedstorage";

    public SophisticatedStorageFabricIntegration(FabricConfig config) {
        super(config);
    }

    @Override 
    public String id() { 
        return ID; 
    }

    @Override
    public void tryEnable() throws Throwable {
        // This probe sits beside the sophisticatedbackpacks probe under the same package root, but
        // it names a different class, so the two integrations are detected independently.
        Class.forName("net.p3pp3rf1y.sophisticatedstorage.SophisticatedStorage"); 
    }
}
