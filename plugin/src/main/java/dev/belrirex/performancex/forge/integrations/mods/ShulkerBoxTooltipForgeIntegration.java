/*
 * Checks that one mod's main class can be loaded, then stores whether the integration is on.
 * tryEnable sets the flag, disable resets it, and isLoaded exposes it.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

/**
 * Integration for ShulkerBoxTooltip.
 */
public final class ShulkerBoxTooltipForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "shulkerboxtooltip";
    /**
     * Root config, used only if integrationConfig() is null.
     */
    private final ForgeConfig config;

    private boolean loaded = false;

    public ShulkerBoxTooltipForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() { return ID; }

    @Override
    public String modId() {
        return "shulkerboxtooltip";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        // On failure this throws before loaded is touched, so loaded stays false.
        Class.forName("mcp.mobius.shulkertooltip.ShulkerBoxTooltip");
        // With no per-integration section, "integrations.shulkerboxtooltip.enabled" is read
        // instead. When that key is absent, the result is true.
        loaded = ic != null ? ic.getBoolean("enabled", true) : config.getBoolean("integrations.shulkerboxtooltip.enabled", true);
    }

    @Override
    public void disable() {
        super.disable();
        loaded = false;
    }

    @Override
    public boolean isLoaded() { return loaded; }
}
