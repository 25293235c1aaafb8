/*
 * Tests for the target mod by loading one known class and exposes a fixed identifier; it holds no
 * settings.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class PatchouliFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "patchouli_fab";

    public PatchouliFabricIntegration(final FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        // Class.forName also initializes the class; if it is absent, ClassNotFoundException
        // propagates from tryEnable.
        Class.forName("vazkii.patchouli.common.base.Patchouli");
    }
}
