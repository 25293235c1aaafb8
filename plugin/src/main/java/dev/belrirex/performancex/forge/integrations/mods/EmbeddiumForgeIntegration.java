package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

/**
 * Embeddium integration.
 *
 * Config keys: integrations.embeddium.enabled (default true)
 */
public final class EmbeddiumForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "embeddium";

    private final ForgeConfig config;
    /** Wired from config. */
    private boolean loaded = false;

    public EmbeddiumForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "embeddium";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        // Because loaded is set after this lookup, it stays false if the class is missing and this
        // throws.
        Class.forName("org.embeddedt.embeddium.Embeddium");
        // Reads the per-integration enabled key, else the flat integrations.embeddium.enabled key.
        // The flag is true when the key is absent.
        loaded = ic != null
                ? ic.getBoolean("enabled", true)
                : config.getBoolean("integrations.embeddium.enabled", true);
    }

    @Override
    public void disable() {
        super.disable();
        loaded = false;
    }

    /** Reflects the configured enabled flag; false after disable. */
    @Override
    public boolean isLoaded() {
        return loaded;
    }
}
