/*
 * Enables when com.teamabnormals.blueprint.core.Blueprint can be loaded and keeps the configured
 * enabled flag, which isLoaded returns until disable sets it back to false.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class BlueprintForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "blueprint";

    private final ForgeConfig config;
    private boolean loaded = false;

    public BlueprintForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() { return ID; }

    @Override
    public String modId() { return "blueprint"; }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        // Throws ClassNotFoundException when absent, before loaded is set from config.
        Class.forName("com.teamabnormals.blueprint.core.Blueprint");
        // Reads the short key from the integration section when integrationConfig() is non-null,
        // otherwise integrations.blueprint.enabled from the constructor config; both default to
        // true.
        this.loaded = ic != null ? ic.getBoolean("enabled", true) : config.getBoolean("integrations.blueprint.enabled", true);
    }

    @Override
    public void disable() {
        // The superclass disable runs first, and loaded is cleared afterwards.
        super.disable();
        loaded = false;
    }

    @Override
    public boolean isLoaded() { return loaded; }
}
