/*
 * Enables when bounty.mod.Bountiful2 can be loaded and records the configured enabled flag, which
 * isLoaded returns until disable sets it to false.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class BountifulForge2Integration extends AbstractForgeIntegration {

    public static final String ID = "bountiful2";

    private final ForgeConfig config;
    private boolean loaded = false;

    public BountifulForge2Integration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() { return ID; }

    @Override
    public String modId() { return "bountiful2"; }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        // Throws ClassNotFoundException when absent, before loaded is assigned.
        Class.forName("bounty.mod.Bountiful2");
        // The section's short key is used when integrationConfig() is non-null; otherwise
        // integrations.bountiful2.enabled is read from the constructor config, and a missing key
        // gives true.
        this.loaded = ic != null ? ic.getBoolean("enabled", true) : config.getBoolean("integrations.bountiful2.enabled", true);
    }

    @Override
    public void disable() {
        // The superclass disable runs before loaded is cleared.
        super.disable();
        loaded = false;
    }

    @Override
    public boolean isLoaded() { return loaded; }
}
