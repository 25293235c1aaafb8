/*
 * Detects one optional mod by loading a single class, and reads no settings from its config
 * section.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

/** Astral Sorcery — detected by class presence. */
public final class AstralSorceryFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "astralsorceryfab";

    public AstralSorceryFabricIntegration(FabricConfig config) { super(config); }
    @Override public String id() { return ID; }
    @Override public void tryEnable() throws Throwable {
        // Loading also initialises the class, and a failure of either kind is caught and logged by
        // enable().
        Class.forName("hellfirepvp.astralsorcery.common.CommonProxy");
    }
}
