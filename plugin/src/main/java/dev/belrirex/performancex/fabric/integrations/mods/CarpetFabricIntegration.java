/*
 * Reads one flag from the integration config, then checks that the mod's extension class loads,
 * throwing if not; coordinateCarpetRules() exposes the flag.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

/**
 * Carpet on Fabric: detection and optional config.
 */
public final class CarpetFabricIntegration extends AbstractFabricIntegration {
    public static final String ID = "carpet";

    /**
     * Volatile, so a value written by tryEnable is seen by other threads calling the getter; it
     * stays false until tryEnable runs, and tryEnable uses true when there is no config.
     */
    private volatile boolean coordinateCarpetRules = false;

    public CarpetFabricIntegration(FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        FabricConfig ic = integrationConfig();
        this.coordinateCarpetRules =
                ic != null ? ic.getBoolean("coordinate_carpet_rules", true) : true;
        // Runs after the flag is stored, so the flag keeps its new value even if this throws.
        Class.forName("carpet.CarpetExtension");
    }

    /**
     * Whether Carpet rules should be coordinated, as read from the integration config.
     */
    public boolean coordinateCarpetRules() {
        return coordinateCarpetRules;
    }
}
