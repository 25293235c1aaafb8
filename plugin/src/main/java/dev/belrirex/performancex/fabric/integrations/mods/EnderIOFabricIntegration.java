/*
 * Integration gated on whether one class is loadable; it has a constant id and nothing else.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class EnderIOFabricIntegration extends AbstractFabricIntegration {
    public static final String ID = "enderio";

    public EnderIOFabricIntegration(FabricConfig config) { super(config); }

    @Override public String id() { return ID; }

    @Override public void tryEnable() throws Throwable {
        // ClassNotFoundException is thrown out of tryEnable when this class is absent.
        Class.forName("com.enderio.EnderIO");
    }
}
