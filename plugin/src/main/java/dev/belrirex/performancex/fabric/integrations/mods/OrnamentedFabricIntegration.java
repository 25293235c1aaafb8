/*
 * Checks whether the target mod is present by loading one marker class, and exposes a fixed
 * identifier with no extra settings.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class OrnamentedFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "ornamenterdfab";

    public OrnamentedFabricIntegration(final FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        // Loading also runs the class's static initializer; a missing class raises
        // ClassNotFoundException out of tryEnable.
        Class.forName("com.teamabnormals.ornamented.core.Ornamented");
    }
}
