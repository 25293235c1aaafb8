/*
 * Checks that one class of the target mod can be loaded and reports a fixed identifier; it keeps
 * no settings of its own.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class OpenPartiesAndClaimsFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "openpartiesandclaimsfab";

    public OpenPartiesAndClaimsFabricIntegration(final FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        // Class.forName loads and initializes the class; when it is absent, ClassNotFoundException
        // leaves tryEnable.
        Class.forName("xaero.pac.OpenPartiesAndClaims");
    }
}
