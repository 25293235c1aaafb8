/*
 * Presence check for one optional mod. Protection lookups via isProtectedInModule default to true
 * without config.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

/** Ambient Sounds — detected by class presence. */
public final class AmbientSoundsFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "ambientsounds_fab";

    public AmbientSoundsFabricIntegration(FabricConfig config) { super(config); }
    @Override public String id() { return ID; }
    @Override public void tryEnable() throws Throwable {
        // Missing class means ClassNotFoundException, which enable() logs with this ID, leaving
        // the integration unloaded.
        Class.forName("team.creative.ambientsounds.AmbientSounds");
    }
}
