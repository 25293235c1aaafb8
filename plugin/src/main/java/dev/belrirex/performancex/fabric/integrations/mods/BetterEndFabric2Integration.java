/*
 * Reads the "protect_betterend_entities" flag, which is true when integrationConfig() is null, and
 * then checks for the target class; the getter reports the flag, which is false before tryEnable.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class BetterEndFabric2Integration extends AbstractFabricIntegration {

    public static final String ID = "betterendforge";

    /**
     * Volatile so threads that read the getter see the value written in tryEnable.
     */
    private volatile boolean protectBetterEndEntities = false;

    public BetterEndFabric2Integration(final FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        final FabricConfig ic = integrationConfig();

        this.protectBetterEndEntities =
                ic != null ? ic.getBoolean("protect_betterend_entities", true) : true;
        // This runs after the assignment, so a failed lookup still leaves the configured flag in
        // place.
        Class.forName("org.betterx.betterend.BetterEnd");
    }

    public boolean protectBetterEndEntities() {
        return protectBetterEndEntities;
    }
}
