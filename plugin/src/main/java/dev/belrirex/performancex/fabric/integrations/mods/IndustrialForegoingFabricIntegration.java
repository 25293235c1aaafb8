/*
 * Detects one mod only by whether its entry class can be loaded, under a fixed ID, and declares no
 * fields beyond that ID.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class IndustrialForegoingFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "industrialforegoing";

    public IndustrialForegoingFabricIntegration(FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        // Throws ClassNotFoundException when the class is absent, which makes tryEnable fail.
        Class.forName("com.buuz135.industrial.IndustrialForegoing");
    }
}
