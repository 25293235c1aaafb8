/*
 * Pairs a fixed ID with a single class-presence check and reads no configuration.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class LitematicaFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "litematicafab";

    public LitematicaFabricIntegration(FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        // Exactly one class name is tried, and a missing class throws out of tryEnable.
        Class.forName("fi.dy.masa.litematica.Litematica");
    }
}
