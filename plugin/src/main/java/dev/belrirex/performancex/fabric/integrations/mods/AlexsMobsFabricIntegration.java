/*
 * Detects one optional mod by loading a single class, and keeps no state beyond the inherited
 * flag.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

/** Alex's Mobs — detected by class presence. */
public final class AlexsMobsFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "alexsmobsfab";

    public AlexsMobsFabricIntegration(FabricConfig config) { super(config); }
    @Override public String id() { return ID; }
    @Override public void tryEnable() throws Throwable {
        // Loading also runs the class's static initialiser, and any error from that is caught and
        // logged by enable().
        Class.forName("com.github.alexthe666.alexsmobs.AlexsMobs");
    }
}
