/*
 * Detects the ToroHealth mod by loading its main class and records a single enabled switch, which
 * isLoaded reports until disable clears it.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class ToroHealthForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "torohealth";

    private final ForgeConfig config;
    private boolean loaded = false;

    public ToroHealthForgeIntegration(final ForgeConfig config) {
        this.config = config;
    }

    @Override public String id() { return ID; }
    @Override public String modId() { return "torohealth"; }

    @Override
    public void tryEnable() throws Throwable {
        final ForgeConfig ic = integrationConfig();
        // Loaded before the read, so a ClassNotFoundException here leaves loaded at false.
        Class.forName("torocraft.torohealth.ToroHealth");
        // Prefers the integration's own section, falling back to integrations.torohealth.enabled
        // in the shared config, and both default to true.
        this.loaded = ic != null
                ? ic.getBoolean("enabled", true)
                : config.getBoolean("integrations.torohealth.enabled", true);
    }

    @Override public void disable() { super.disable(); this.loaded = false; }

    @Override public boolean isLoaded() { return this.loaded; }
}
