/*
 * Stateless detection for the id "blueprint" that loads one class by name and lets a lookup
 * failure propagate.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class BlueprintFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "blueprint";

    public BlueprintFabricIntegration(final FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        // Success also runs the class's static initialization.
        Class.forName("com.teamabnormals.blueprint.core.Blueprint");
    }
}
