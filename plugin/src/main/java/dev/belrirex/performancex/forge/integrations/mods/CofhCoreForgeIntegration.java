/*
 * Checks that the CoFH Core main class is loadable, then stores whether the integration is
 * enabled. The flag comes from the integration's own section, or from
 * integrations.cofhcore.enabled when integrationConfig() returns null. isLoaded reports the stored
 * flag and disable clears it.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class CofhCoreForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "cofhcore";

    private final ForgeConfig config;
    private boolean loaded = false;

    public CofhCoreForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "cofhcore";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        Class.forName("cofh.core.CoFHCore");
        // Runs only when the class lookup does not throw, so an absent mod leaves loaded false on
        // a first attempt.
        loaded = ic != null ? ic.getBoolean("enabled", true) : config.getBoolean("integrations.cofhcore.enabled", true);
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
