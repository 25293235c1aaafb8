/*
 * Checks for the target mod by loading its main class, under a fixed ID.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

/**
 * Strange Fabric — World generation.
 */
public final class StrangeFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "strangefab";

    public StrangeFabricIntegration(FabricConfig config) { super(config); }

    @Override public String id() { return ID; }

    @Override
    public void tryEnable() throws Throwable {
        // Throws ClassNotFoundException out of tryEnable when the class is absent; on success the
        // class is loaded and initialized.
        Class.forName("svenhjol.strange.Strange");
    }
}
