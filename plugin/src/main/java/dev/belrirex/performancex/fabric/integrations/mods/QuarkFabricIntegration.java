/*
 * Detects the target mod through one class lookup and returns a fixed identifier; it keeps no
 * settings.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class QuarkFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "quark";

    public QuarkFabricIntegration(final FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        // Class.forName raises ClassNotFoundException if the class is absent, ending tryEnable.
        Class.forName("vazkii.quark.base.Quark");
    }
}
