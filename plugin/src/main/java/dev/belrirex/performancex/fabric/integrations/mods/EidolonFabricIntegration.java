/*
 * Integration that is enabled only when the named class can be loaded; it keeps no state besides
 * its id.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class EidolonFabricIntegration extends AbstractFabricIntegration {
    public static final String ID = "eidolonfab";

    public EidolonFabricIntegration(FabricConfig config) { super(config); }

    @Override public String id() { return ID; }

    @Override public void tryEnable() throws Throwable {
        // The class is loaded and initialized, or ClassNotFoundException is thrown if it is
        // missing.
        Class.forName("elucent.eidolon.Eidolon");
    }
}
