/*
 * Detects a mod through its main class and records, from configuration, whether the integration
 * should count as loaded. tryEnable throws ClassNotFoundException before touching the flag when
 * the class is absent; disable clears the flag after the superclass disable runs.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class NeapolitanForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "neapolitan";

    private final ForgeConfig config;
    private boolean loaded = false;

    public NeapolitanForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "neapolitan";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig section = integrationConfig();
        Class.forName("com.teamabnormals.neapolitan.core.Neapolitan");
        // With a section the key is just enabled; otherwise the root key
        // integrations.neapolitan.enabled is read. Both default to true.
        this.loaded = section != null
                ? section.getBoolean("enabled", true)
                : config.getBoolean("integrations.neapolitan.enabled", true);

    }

    @Override
    public void disable() {
        super.disable();
        this.loaded = false;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

}
