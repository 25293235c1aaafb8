/*
 * Probes for the mod's main class and keeps the enabled setting as the loaded flag. The setting
 * comes from the per-integration section when integrationConfig() returns one, otherwise from
 * integrations.whisperwoods.enabled, with true as default. isLoaded reports the flag and disable
 * resets it.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class WhisperWoodsForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "whisperwoods";

    private final ForgeConfig config;
    private boolean loaded = false;

    public WhisperWoodsForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() { return ID; }

    @Override
    public String modId() { return ID; }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig intConfig = integrationConfig();
        Class.forName("net.george.whisperwoods.WhisperWoods");
        // loaded follows the enabled setting and is set after the class lookup. A lookup that
        // throws leaves it false.
        loaded = intConfig != null
                ? intConfig.getBoolean("enabled", true)
                : config.getBoolean("integrations.whisperwoods.enabled", true);
    }

    @Override
    public void disable() {
        super.disable();
        // Cleared after the superclass teardown, so isLoaded reports false until tryEnable runs
        // again.
        loaded = false;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }
}
