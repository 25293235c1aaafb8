/*
 * Integration whose enabling is only a class-presence check; it returns a constant id and stores
 * nothing.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class EpicFightFabricIntegration extends AbstractFabricIntegration {
    public static final String ID = "epicfight";

    public EpicFightFabricIntegration(FabricConfig config) { super(config); }

    @Override public String id() { return ID; }

    @Override public void tryEnable() throws Throwable {
        // Throws ClassNotFoundException out of tryEnable when the class is not on the classpath.
        Class.forName("yesman.epicfight.main.EpicFightMod");
    }
}
