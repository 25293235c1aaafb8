/*
 * Detection for the id "blueskies_ext2": tryEnable keeps no state and succeeds only if the named
 * class can be found.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

/**
 * Runtime detection for Blue Skies Extension 2 (Fabric).
 */
public final class BlueSkiesExt2FabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "blueskies_ext2";

    public BlueSkiesExt2FabricIntegration(final FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        // Loading initializes the class; when the class is absent, ClassNotFoundException
        // propagates to the caller.
        Class.forName("com.github.minecraftbluesky.BlueSkyMod");
    }
}
