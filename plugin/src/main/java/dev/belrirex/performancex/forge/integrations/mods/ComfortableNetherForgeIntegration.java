/*
 * Looks up the Comfortable Nether main class and, if it loads, stores whether the integration is
 * enabled for isLoaded to report. The value prefers the integration's own section and falls back
 * to integrations.comfortablenether.enabled when integrationConfig() returns null. disable sets it
 * back to false.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class ComfortableNetherForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "comfortablenether";

    private final ForgeConfig config;
    private boolean loaded = false;

    public ComfortableNetherForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "comfortablenether";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        Class.forName("com.comfortablenether.ComfortableNether");
        // Reached only after a successful lookup. A true default means an absent key counts as
        // enabled.
        loaded = ic != null ? ic.getBoolean("enabled", true) : config.getBoolean("integrations.comfortablenether.enabled", true);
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
