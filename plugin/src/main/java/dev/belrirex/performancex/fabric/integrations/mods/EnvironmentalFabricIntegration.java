/*
 * Integration that is enabled only when a specific class can be loaded; it keeps no state besides
 * its id.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class EnvironmentalFabricIntegration extends AbstractFabricIntegration {
    public static final String ID = "environmentalfab";

    public EnvironmentalFabricIntegration(FabricConfig config) { super(config); }

    @Override public String id() { return ID; }

    @Override public void tryEnable() throws Throwable {
        // If the class is missing, ClassNotFoundException propagates out of tryEnable; otherwise
        // the class is initialized.
        Class.forName("com.team_abnormals.environmental.core.Environmental");
    }
}
