/*
 * Integration whose enabling is only a check that a class is present, with a constant id and no
 * options.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class CuriosAPIFabricIntegration extends AbstractFabricIntegration {
    public static final String ID = "curios_fab";

    public CuriosAPIFabricIntegration(FabricConfig config) { super(config); }

    @Override public String id() { return ID; }

    @Override public void tryEnable() throws Throwable {
        // Throws ClassNotFoundException out of tryEnable when the class is not on the classpath.
        Class.forName("top.theillusivec4.curios.Curios");
    }
}
