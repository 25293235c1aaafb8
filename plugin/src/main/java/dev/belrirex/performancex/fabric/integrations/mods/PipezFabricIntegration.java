/*
 * Detects the target mod by loading one marker class and exposes a fixed identifier; it holds no
 * state.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class PipezFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "pipezfab";

    public PipezFabricIntegration(final FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        // A missing class raises ClassNotFoundException from Class.forName and ends tryEnable.
        Class.forName("de.maxhenkel.pipez.Pipez");
    }
}
