/*
 * Probes for one mod's entry class and records whether the integration is enabled. A successful
 * tryEnable sets the flag, disable clears it, and isLoaded reports it.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

/**
 * Integration for Shrines.
 */
public final class ShrinesForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "shrines";
    /**
     * Root config, read through a dotted path only when there is no integration section.
     */
    private final ForgeConfig config;

    private boolean loaded = false;

    public ShrinesForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() { return ID; }

    @Override
    public String modId() {
        return "shrines";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        // A missing class throws, leaving loaded at false.
        Class.forName("com.github.itheos.shrines.Shrines");
        // The section-local key is "enabled"; the root path is "integrations.shrines.enabled".
        // Both default to true.
        loaded = ic != null ? ic.getBoolean("enabled", true) : config.getBoolean("integrations.shrines.enabled", true);
    }

    @Override
    public void disable() {
        super.disable();
        loaded = false;
    }

    @Override
    public boolean isLoaded() { return loaded; }
}
