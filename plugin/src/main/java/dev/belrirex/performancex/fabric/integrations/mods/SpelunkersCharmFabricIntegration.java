/*
 * Reads one boolean setting in tryEnable before probing for the target class;
 * protectCaveEntities() exposes the result to other code.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

/**
 * Defaults: protect_cave_entities: true
 *
 */
public final class SpelunkersCharmFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "spelunkers_charm";

    //  Configurable fields
    private volatile boolean protectCaveEntities = true;

    public SpelunkersCharmFabricIntegration(FabricConfig config) {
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
        // Falls back to true when integrationConfig() returns null. The assignment happens before
        // the class probe, so a failed probe still leaves the value that was read.
        this.protectCaveEntities =
                ic != null ? ic.getBoolean("protect_cave_entities", true) : true;

        // Abort cleanly if Spelunker's Charm is not on the classpath
        Class.forName("com.github.andrew6rant.spelunkers_charm.SpelunkersCharm");
    }

    public boolean protectCaveEntities() {
        return protectCaveEntities;
    }
}
