/*
 * Enables only when one class loads. The config is handed to the base constructor, and id()
 * returns the fixed constant.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class ImmersivePortalsFabricIntegration extends AbstractFabricIntegration {

    /** Integration id: immersiveportals */
    public static final String ID = "immersiveportals";

    public ImmersivePortalsFabricIntegration(final FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        // Loading initializes the class as well. A missing class propagates out of tryEnable as
        // ClassNotFoundException.
        Class.forName("qouteall.imm_ptl.core.IPGlobal");
    }
}
