/*
 * Gates enabling on one class lookup and exposes only its fixed ID, with no stored settings.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class JourneyMapFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "journeymapfab";

    public JourneyMapFabricIntegration(FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        // A failed lookup throws ClassNotFoundException, ending tryEnable without enabling.
        Class.forName("journeymap.common.JourneyMap");
    }
}
