/*
 * Better Trims hook: tryEnable confirms the mod's class exists and then stores the enabled setting
 * in loaded; isLoaded reads it and disable sets it back to false after the base disable.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class BetterTrimsForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "bettertrims";

    private final ForgeConfig config;
    private boolean loaded = false;

    public BetterTrimsForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override public String id() { return ID; }
    @Override public String modId() { return "bettertrims"; }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        Class.forName("com.bettertrims.BetterTrims");
        // The per-integration section, when present, is used instead of
        // integrations.bettertrims.enabled; either way a missing key means true.
        loaded = ic != null ? ic.getBoolean("enabled", true) : config.getBoolean("integrations.bettertrims.enabled", true);
    }

    @Override public void disable() {
        super.disable();
        loaded = false;
    }

    @Override public boolean isLoaded() { return loaded; }
}
