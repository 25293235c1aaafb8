/*
 * Integration whose enabling consists only of checking that one class exists; it carries no
 * options.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class EMIFabricIntegration extends AbstractFabricIntegration {
    public static final String ID = "emi_fab";

    public EMIFabricIntegration(FabricConfig config) { super(config); }

    @Override public String id() { return ID; }

    @Override public void tryEnable() throws Throwable {
        // When the class is absent, ClassNotFoundException propagates out of tryEnable.
        Class.forName("dev.emi.emi.EmiPort");
    }
}
