/*
 * Integration that checks for one class to decide whether enabling succeeds; it keeps only its
 * constant id.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class ExDeorumFabricIntegration extends AbstractFabricIntegration {
    public static final String ID = "exdeorumfab";

    public ExDeorumFabricIntegration(FabricConfig config) { super(config); }

    @Override public String id() { return ID; }

    @Override
    public void tryEnable() throws Throwable {
        // If the class cannot be found, ClassNotFoundException propagates out of tryEnable.
        Class.forName("thedarkcolour.exdeorum.ExDeorum");
    }
}
