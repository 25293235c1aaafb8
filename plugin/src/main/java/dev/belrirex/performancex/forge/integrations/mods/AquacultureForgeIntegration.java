/*
 * Reports the mod as loaded only after its main class is found and the configured enabled flag
 * allows it. That flag defaults to true, and disable clears the loaded state again.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class AquacultureForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "aquaculture";

    private final ForgeConfig config;
    private boolean loaded = false;

    public AquacultureForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override public String id() { return ID; }
    @Override public String modId() { return "aquaculture"; }

    /**
     * Reads "enabled" from per-integration config, else from the global key, defaulting to true.
     * The class probe runs first and throws if absent.
     */
    @Override
    public void tryEnable() throws Throwable {
        // A null result selects the global "integrations.aquaculture." key instead of the short
        // per-integration key.
        ForgeConfig icfg = integrationConfig();
        // Throws ClassNotFoundException when the class is absent, which leaves loaded unchanged.
        Class.forName("com.teammetallurgy.aquaculture.Aquaculture");
        loaded = icfg != null ? icfg.getBoolean("enabled", true) : config.getBoolean("integrations.aquaculture.enabled", true);
    }

    @Override public void disable() {
        super.disable();
        loaded = false;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }
}
