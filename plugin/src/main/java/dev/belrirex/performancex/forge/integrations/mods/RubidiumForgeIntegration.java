/*
 * Detects the mod by loading its main class and then reads whether the integration is enabled,
 * keeping the answer for isLoaded. A non-null integration section takes precedence over the global
 * integrations.rubidium.enabled key, and both default to true; disable sets loaded back to false.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class RubidiumForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "rubidium";
    private final ForgeConfig config;
    private boolean loaded = false;

    public RubidiumForgeIntegration(ForgeConfig config) {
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
        Class.forName("me.jellysquid.mods.rubidium.Rubidium");
        loaded = ic != null ? ic.getBoolean("enabled", true) : config.getBoolean("integrations.rubidium.enabled", true);
    }

    @Override
    public void disable() { super.disable(); loaded = false; }
    @Override
    public boolean isLoaded() { return loaded; }
}
