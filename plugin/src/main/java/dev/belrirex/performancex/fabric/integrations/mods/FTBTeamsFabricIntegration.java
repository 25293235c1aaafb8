/*
 * Marks an integration as usable only when one class can be loaded. The config goes unchanged to
 * the base class, and id() returns the fixed constant.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class FTBTeamsFabricIntegration extends AbstractFabricIntegration {

    /** Integration id: ftbteams_fab */
    public static final String ID = "ftbteams_fab";

    public FTBTeamsFabricIntegration(final FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        // Loading also runs the class's static initialization. If the class is absent,
        // ClassNotFoundException leaves tryEnable.
        Class.forName("dev.ftb.mods.ftbteams.FTBTeamsMod");
    }
}
