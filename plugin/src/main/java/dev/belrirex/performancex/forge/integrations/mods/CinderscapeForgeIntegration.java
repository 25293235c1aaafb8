/*
 * Reports the Cinderscape integration as loaded when the class
 * team.abnormals.cinderscape.core.Cinderscape resolves and the enabled setting is true. The loaded
 * flag is the only mutable state: tryEnable sets it, disable clears it after the base class's
 * disable, and isLoaded reads it.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class CinderscapeForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "cinderscape";
    private final ForgeConfig config;
    private boolean loaded = false;

    public CinderscapeForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override public String id() { return ID; }
    @Override public String modId() { return "cinderscape"; }

    /**
     * Prefers the integration section's "enabled" key, else "integrations.cinderscape.enabled",
     * defaulting to true. The class check comes first, so its failure leaves loaded false.
     */
    @Override
    public void tryEnable() throws Throwable {
        // Fetched before the class check. A null result makes tryEnable fall back to the
        // constructor's config.
        ForgeConfig ic = integrationConfig();
        Class.forName("team.abnormals.cinderscape.core.Cinderscape");
        loaded = ic != null ? ic.getBoolean("enabled", true) : config.getBoolean("integrations.cinderscape.enabled", true);
    }

    @Override
    public void disable() {
        super.disable();
        loaded = false;
    }

    @Override public boolean isLoaded() { return loaded; }
}
