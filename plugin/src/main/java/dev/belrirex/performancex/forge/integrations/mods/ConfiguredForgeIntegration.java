/*
 * Confirms that the Configured main class can be loaded, then stores whether the integration is
 * enabled. The value is read from the integration's own section when one exists, otherwise from
 * integrations.configured.enabled. isLoaded returns that value and disable clears it.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class ConfiguredForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "configured";

    private final ForgeConfig config;
    private boolean loaded = false;

    public ConfiguredForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "configured";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        Class.forName("com.mrcrayfish.configured.Configured");
        // Skipped when the class lookup throws, so an absent mod leaves loaded false on a first
        // attempt.
        loaded = ic != null ? ic.getBoolean("enabled", true) : config.getBoolean("integrations.configured.enabled", true);
    }

    @Override
    public void disable() {
        super.disable();
        loaded = false;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Always answers true, independent of loaded.
     */
    public boolean isLibraryAvailable() {
        return true;
    }
}
