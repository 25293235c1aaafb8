/*
 * Tests whether the target mod is loadable through one class lookup and reports a fixed
 * identifier; nothing is stored.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class ReplayModFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "replaymodfab";

    public ReplayModFabricIntegration(final FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        // A missing class makes Class.forName throw ClassNotFoundException, which leaves
        // tryEnable.
        Class.forName("com.replaymod.core.ReplayMod");
    }
}
