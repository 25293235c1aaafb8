package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

/**
 * Elder Things integration.
 *
 * Config keys: integrations.elderthings.enabled (default true)
 */
public final class ElderThingsForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "elderthings";

    private final ForgeConfig config;
    /** Wired from config. */
    private boolean loaded = false;

    public ElderThingsForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "elderthings";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        // Because loaded is set afterwards, a ClassNotFoundException here leaves it false.
        Class.forName("com.elderthings.ElderThings");
        // Reads enabled from the integration's own section, falling back to flat
        // integrations.elderthings.enabled. Missing keys yield true.
        loaded = ic != null
                ? ic.getBoolean("enabled", true)
                : config.getBoolean("integrations.elderthings.enabled", true);
    }

    @Override
    public void disable() {
        super.disable();
        // Reset so isLoaded() stays false until the next tryEnable.
        loaded = false;
    }

    /** Reflects the configured enabled flag; false after disable. */
    @Override
    public boolean isLoaded() {
        return loaded;
    }
}
