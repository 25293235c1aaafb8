/*
 * Checks for the target mod by loading its main class, under a fixed ID.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

/**
 * Theurgy Fabric — Magic / alchemy.
 */
public final class TheurgyFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "theurgyfab";

    public TheurgyFabricIntegration(FabricConfig config) { super(config); }

    @Override public String id() { return ID; }

    @Override
    public void tryEnable() throws Throwable {
        // ClassNotFoundException leaves tryEnable when the class is absent; on success it is
        // loaded and initialized.
        Class.forName("com.klikli_dev.theurgy.Theurgy");
    }
}
