/*
 * Probes for one mod's main class and records whether the integration is enabled, with the flag
 * exposed through isLoaded. The ID is mixed-case while modId is all lower case, and the
 * root-config path follows the ID's spelling.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

/**
 * Integration for Simple Storage Network.
 */
public final class SimpleStorageNetworkForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "simplestorageNetwork";
    /**
     * Root config, used only if integrationConfig() is null.
     */
    private final ForgeConfig config;

    public SimpleStorageNetworkForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() { return ID; }

    @Override
    public String modId() {
        return "simplestoragenetwork";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        // Throws when the class cannot be found, so loaded is not assigned.
        Class.forName("net.p3pp3rf1y.simplestoragenetwork.SimpleStorageNetwork");
        // The fallback key is "integrations.simplestorageNetwork.enabled", with the capital N. A
        // lower-case key would not be found, and the default true would apply.
        loaded = ic != null ? ic.getBoolean("enabled", true) : config.getBoolean("integrations.simplestorageNetwork.enabled", true);
    }

    @Override
    public void disable() {
        super.disable();
        loaded = false;
    }

    /**
     * Declared after the methods, but still initialised before the constructor body runs, as every
     * Java field initialiser is.
     */
    private boolean loaded = false;

    @Override
    public boolean isLoaded() { return loaded; }
}
