/*
 * Presence check under the id "cameraoverhaulF": tryEnable succeeds only if the named class loads,
 * and it records nothing.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class CameraOverhaulFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "cameraoverhaulF";

    public CameraOverhaulFabricIntegration(final FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        // ClassNotFoundException propagates when the class is missing; a class that is found is
        // initialized.
        Class.forName("dev.isxander.cameraoverhaul.CameraOverhaul");
    }
}
