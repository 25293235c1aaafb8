/*
 * Checks whether the target mod is loadable by probing one class name and reports a fixed
 * identifier.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class RFToolsBaseFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "rftoolsbase";

    public RFToolsBaseFabricIntegration(final FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        // Loading runs the class's static initializer; a missing class throws
        // ClassNotFoundException out of tryEnable.
        Class.forName("mcjty.rftoolsbase.RFToolsBase");
    }
}
