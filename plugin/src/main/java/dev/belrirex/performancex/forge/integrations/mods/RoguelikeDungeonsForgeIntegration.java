/*
 * Reports through isLoaded whether the mod's main class could be loaded and its enabled setting is
 * true. tryEnable reads that setting from the integration section if integrationConfig returns
 * one, otherwise from integrations.roguelikedungeons.enabled, and a missing key means true;
 * disable sets the flag to false.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class RoguelikeDungeonsForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "roguelikedungeons";
    private final ForgeConfig config;
    private boolean loaded = false;

    public RoguelikeDungeonsForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        // Throws when the mod is absent, before loaded is set.
        Class.forName("greymerk.roguelike.RoguelikeDungeons");
        loaded = ic != null ? ic.getBoolean("enabled", true) : config.getBoolean("integrations.roguelikedungeons.enabled", true);
    }

    @Override
    public void disable() { super.disable(); loaded = false; }
    @Override
    public boolean isLoaded() { return loaded; }
}
