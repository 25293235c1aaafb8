/*
 * Integration for the Enchanted Toolbox mod. tryEnable probes for the mod's main class and then
 * records whether the integration is switched on in config. isLoaded reports that flag, and
 * disable clears it after the base-class teardown.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class EnchantedToolboxForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "enchantedtoolbox";

    private final ForgeConfig config;
    /**
     * Stays false until tryEnable gets past the class probe.
     */
    private boolean loaded = false;

    public EnchantedToolboxForgeIntegration(ForgeConfig config) {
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
     * Probes the mod's main class first, then sets loaded from config. Class.forName throws
     * ClassNotFoundException when the mod is absent.
     */
    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig modConfig = integrationConfig();
        Class.forName("com.enchantedtoolbox.EnchantedToolbox");
        // A per-integration section, when integrationConfig returns one, takes precedence over the
        // global integrations.enchantedtoolbox.enabled key; either read passes true as its
        // default.
        loaded = modConfig != null ? modConfig.getBoolean("enabled", true) : config.getBoolean("integrations.enchantedtoolbox.enabled", true);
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
