/*
 * Detects the target by a class lookup and captures the "protect_beach_entities" setting for the
 * getter; the setting defaults to true when integrationConfig() returns null.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class BeachPartyFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "beachparty";

    /**
     * Volatile, so the write in tryEnable is seen by threads that call the getter; it reads false
     * until tryEnable runs.
     */
    private volatile boolean protectBeachEntities = false;

    public BeachPartyFabricIntegration(final FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        final FabricConfig ic = integrationConfig();
        this.protectBeachEntities =
                ic != null ? ic.getBoolean("protect_beach_entities", true) : true;
        // The flag is already set at this point, so it keeps its value even if this lookup fails.
        Class.forName("com.github.beachparty.BeachParty");
    }

    public boolean protectBeachEntities() { return protectBeachEntities; }
}
