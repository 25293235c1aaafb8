/*
 * Integration for EnderIO: tryEnable probes for the mod's main class, then stores the configured
 * enabled flag that isLoaded returns and disable clears.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class EnderIOForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "enderio";

    private final ForgeConfig config;
    private boolean loaded = false;

    public EnderIOForgeIntegration(ForgeConfig config) {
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
        ForgeConfig modConfig = integrationConfig();
        // Throws ClassNotFoundException when the mod is absent, so loaded keeps its current value
        // and the config is never read.
        Class.forName("crazypants.enderio.base.EnderIO");
        // Prefers the per-integration section, falling back to the global
        // integrations.enderio.enabled key; true is the default in both.
        loaded = modConfig != null ? modConfig.getBoolean("enabled", true) : config.getBoolean("integrations.enderio.enabled", true);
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
}
