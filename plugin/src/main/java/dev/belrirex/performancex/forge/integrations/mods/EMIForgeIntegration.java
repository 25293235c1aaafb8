package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

/**
 * EMI integration.
 *
 * Config keys: integrations.emi.enabled (default true)
 */
public final class EMIForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "emi";

    private final ForgeConfig config;
    /** Wired from config. */
    private boolean loaded = false;

    public EMIForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "emi";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        // This runs before the flag is set. A missing class throws here and leaves loaded false.
        Class.forName("dev.emi.emi.EmiPort");
        // Uses the integration's own enabled key when integrationConfig() is non-null, else
        // integrations.emi.enabled. The default is true.
        loaded = ic != null
                ? ic.getBoolean("enabled", true)
                : config.getBoolean("integrations.emi.enabled", true);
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
