package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

/**
 * Drop Confirmation integration.
 *
 * Config keys: integrations.dropconfirmation.enabled (default true)
 */
public final class DropConfirmationForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "dropconfirmation";

    private final ForgeConfig config;
    /** Wired from config. */
    private boolean loaded = false;

    public DropConfirmationForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "dropconfirmation";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        // This runs before the flag is set, so a ClassNotFoundException here leaves loaded false.
        Class.forName("net.blay09.mods.dropconfirmation.DropConfirmation");
        // Reads the per-integration key enabled, else the flat
        // integrations.dropconfirmation.enabled key. Both default to true when missing.
        loaded = ic != null
                ? ic.getBoolean("enabled", true)
                : config.getBoolean("integrations.dropconfirmation.enabled", true);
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
