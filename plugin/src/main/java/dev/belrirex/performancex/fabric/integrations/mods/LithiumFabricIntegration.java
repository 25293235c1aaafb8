/*
 * Reads one flag on enable, confirms the target mod's class can be loaded, and exposes the flag
 * through a getter.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

/**
 * Compatibility bridge for Lithium entity ticking optimizations.
 */
public final class LithiumFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "lithium";

    /**
     * Starts false, so the getter reports false until tryEnable runs; volatile makes the written
     * value visible across threads.
     */
    private volatile boolean skipRedundantEntityTicks = false;

    public LithiumFabricIntegration(FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        FabricConfig integrationCfg = integrationConfig();
        // A null section yields true, as does a section missing the key.
        skipRedundantEntityTicks = integrationCfg == null
                || integrationCfg.getBoolean("skip_redundant_entity_ticks", true);
        Class.forName("me.jellysquid.mods.lithium.LithiumMod");
    }

    public boolean skipRedundantEntityTicks() {
        return skipRedundantEntityTicks;
    }
}
