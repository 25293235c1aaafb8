/*
 * Reports the target mod as present when one marker class loads, and returns a fixed identifier
 * with no stored settings.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class RFToolsDimensionsFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "rftools_dim_fab";

    public RFToolsDimensionsFabricIntegration(final FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        // If the class is not found, Class.forName throws ClassNotFoundException and tryEnable
        // stops.
        Class.forName("mcjty.rftoolsdim.RFToolsDim");
    }
}
