/*
 * Integration enabled only when its probe class is on the classpath; it has a fixed id and no
 * settings.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class ExDeorumFabricIntegration2 extends AbstractFabricIntegration {
    public static final String ID = "exdeorumfab2";

    public ExDeorumFabricIntegration2(FabricConfig config) { super(config); }

    @Override public String id() { return ID; }

    @Override
    public void tryEnable() throws Throwable {
        // Class.forName loads and initializes the class, or throws ClassNotFoundException if it is
        // absent.
        Class.forName("thedarkcolour.exdeorum.ExDeorum");
    }
}
