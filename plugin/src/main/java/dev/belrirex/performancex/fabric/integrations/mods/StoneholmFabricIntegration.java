/*
 * Reads one boolean setting in tryEnable, then probes for the target class;
 * protectVillageEntities() returns the stored flag.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

/**
 * Defaults: protect_village_entities: true
 *
 */
public final class StoneholmFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "stoneholm";

    //  Configurable fields 
    private volatile boolean protectVillageEntities = false;

    public StoneholmFabricIntegration(FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        // Read config values before confirming presence
        FabricConfig ic = integrationConfig();
        // Uses the short key from the per-integration section, or true when there is none. The
        // value is stored even if the later probe throws.
        this.protectVillageEntities =
                ic != null ? ic.getBoolean("protect_village_entities", true) : true;

        // Abort cleanly if Stoneholm is not on the classpath
        Class.forName("com.hugman.stoneholm.Stoneholm");
    }

    public boolean protectVillageEntities() {
        return protectVillageEntities;
    }
}
