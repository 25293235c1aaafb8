/*
 * Integration that reads one boolean option and then checks that a class exists before enabling
 * succeeds. The option is kept in a volatile field, so threads calling coordinateCullingPasses see
 * the value written by tryEnable.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class EntityCullingFabricIntegration extends AbstractFabricIntegration {
    public static final String ID = "entityculling";

    /**
     * Reads true until tryEnable has run.
     */
    private volatile boolean coordinateCullingPasses = true;

    public EntityCullingFabricIntegration(FabricConfig config) { super(config); }

    @Override public String id() { return ID; }

    @Override
    public void tryEnable() throws Throwable {
        FabricConfig ic = integrationConfig();
        // Falls back to true when the integration config is null, and true is also the default
        // passed for the key. Because this runs before the class lookup, the value is stored even
        // when the lookup throws.
        coordinateCullingPasses = ic != null ? ic.getBoolean("coordinate_culling_passes", true) : true;
        Class.forName("tr.com.mcmerdane.entityculling.EntityCullingMod");
    }

    /** Whether culling passes are coordinated with Entity Culling. */
    public boolean coordinateCullingPasses() { return coordinateCullingPasses; }
}
