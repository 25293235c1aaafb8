/*
 * Detects one optional mod through a single class lookup, with no config fields of its own.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

/** AdventureBackpacks — detected by class presence. */
public final class AdventureBackpacksFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "adventurebackpacksfab";

    public AdventureBackpacksFabricIntegration(FabricConfig config) { super(config); }
    @Override public String id() { return ID; }
    @Override public void tryEnable() throws Throwable {
        // This is the only step, so loaded turns true exactly when this lookup returns without
        // throwing.
        Class.forName("com.darkona.adventurebackpack.AdventureBackpack");
    }
}
