/*
 * Confirms the target mod is present by loading its main class, and otherwise only reports a fixed
 * ID.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

/**
 * Swing Through Grass Fabric — Combat mechanic.
 */
public final class SwingThroughGrassFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "swingthroughgrass_fab";

    public SwingThroughGrassFabricIntegration(FabricConfig config) { super(config); }

    @Override public String id() { return ID; }

    @Override
    public void tryEnable() throws Throwable {
        // Throws ClassNotFoundException out of tryEnable when the class is absent; a successful
        // lookup also initializes it.
        Class.forName("inkycode.swingthroughgrass.SwingThroughGrass");
    }
}
