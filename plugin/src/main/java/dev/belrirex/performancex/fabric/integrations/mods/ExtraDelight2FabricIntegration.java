/*
 * Integration that is enabled only if the named class can be loaded; it keeps no state besides its
 * constant id.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class ExtraDelight2FabricIntegration extends AbstractFabricIntegration {
    public static final String ID = "extradelight2fab";

    public ExtraDelight2FabricIntegration(FabricConfig config) { super(config); }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        // When the class is absent, tryEnable throws ClassNotFoundException; otherwise the class
        // is loaded and initialized.
        Class.forName("com.github.mrsterner.extradelight.ExtraDelight");
    }
}
