/*
 * Probes for one mod's main class, then stores whether its integration is enabled. tryEnable sets
 * the flag, disable clears it, and isLoaded returns it.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

/**
 * Integration for Silent Mechanisms.
 */
public final class SilentMechanismsForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "silents_mechanisms";
    /**
     * Root config, consulted only when integrationConfig() is null.
     */
    private final ForgeConfig config;

    private boolean loaded = false;

    public SilentMechanismsForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() { return ID; }

    @Override
    public String modId() {
        return "silents_mechanisms";
    }

    @Override
    public void tryEnable() throws Throwable {
        // Read before the probe, but only used after the probe succeeds.
        ForgeConfig ic = integrationConfig();
        // Silent Mechanisms uses net.silentchaos512.mechanisms as its root package
        Class.forName("net.silentchaos512.mechanisms.SilentMechanisms");
        // The root path uses the ID with its underscore,
        // "integrations.silents_mechanisms.enabled". An absent key means enabled.
        loaded = ic != null ? ic.getBoolean("enabled", true) : config.getBoolean("integrations.silents_mechanisms.enabled", true);
    }

    @Override
    public void disable() {
        super.disable();
        loaded = false;
    }

    @Override
    public boolean isLoaded() { return loaded; }
}
