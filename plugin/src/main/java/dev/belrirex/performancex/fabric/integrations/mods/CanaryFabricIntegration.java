/*
 * Pairs the id "canaryfab" with a stateless check that tryEnable can load the named class.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class CanaryFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "canaryfab";

    public CanaryFabricIntegration(final FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        // An absent class shows up as ClassNotFoundException; loading runs static initialization.
        Class.forName("com.abdelaziz18003.canary.Canary");
    }
}
