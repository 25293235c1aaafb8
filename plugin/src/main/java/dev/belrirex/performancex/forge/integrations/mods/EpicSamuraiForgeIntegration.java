/*
 * Integration for Epic Samurai: tryEnable probes the mod's main class and then stores the
 * configured enabled flag, which isLoaded reports and disable resets to false.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class EpicSamuraiForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "epicsamurai";

    private final ForgeConfig config;
    private boolean loaded = false;

    public EpicSamuraiForgeIntegration(ForgeConfig config) {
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

    /**
     * Sets loaded from config after probing. The probe throws ClassNotFoundException if the mod
     * is absent.
     */
    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig modConfig = integrationConfig();
        Class.forName("com.epicsamurai.EpicSamurai");
        // The per-integration section is used when integrationConfig returns one; otherwise the
        // global integrations.epicsamurai.enabled key, both with true as default.
        loaded = modConfig != null ? modConfig.getBoolean("enabled", true) : config.getBoolean("integrations.epicsamurai.enabled", true);
    }

    @Override
    public void disable() {
        super.disable();
        // Reset after super.disable, so isLoaded is false until tryEnable succeeds again.
        loaded = false;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }
}
