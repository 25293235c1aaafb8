/*
 * Detects the Underdark mod by loading its main class and stores one enabled switch. The switch
 * comes from the integration section or the shared config and is reset by disable.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class UnderdarkForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "underdark";

    private final ForgeConfig config;
    private boolean loaded = false;

    public UnderdarkForgeIntegration(final ForgeConfig config) {
        this.config = config;
    }

    @Override public String id() { return ID; }
    @Override public String modId() { return "underdark"; }

    @Override
    public void tryEnable() throws Throwable {
        final ForgeConfig ic = integrationConfig();
        // Runs before the read and throws ClassNotFoundException when the mod class is absent.
        Class.forName("com.underdark.Underdark");
        // Prefers the integration section, falls back to integrations.underdark.enabled, and
        // defaults to true on both paths.
        this.loaded = ic != null
                ? ic.getBoolean("enabled", true)
                : config.getBoolean("integrations.underdark.enabled", true);
    }

    /**
     * Base disable runs first, then loaded is cleared.
     */
    @Override public void disable() { super.disable(); this.loaded = false; }

    @Override public boolean isLoaded() { return this.loaded; }
}
