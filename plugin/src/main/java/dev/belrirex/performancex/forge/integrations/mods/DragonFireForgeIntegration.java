package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

/**
 * Dragon Fire integration.
 *
 * Config keys: integrations.dragonfire.enabled (default true)
 */
public final class DragonFireForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "dragonfire";

    private final ForgeConfig config;

    /** Wired from config. */
    private boolean loaded = false;

    public DragonFireForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "dragonfire";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        // This runs before the flag is set, so if it throws, loaded stays false.
        Class.forName("com.dragonfire.DragonFire");
        // Falls back to the flat integrations.dragonfire.enabled key when no per-integration
        // section exists. Both default to true.
        loaded = ic != null
                ? ic.getBoolean("enabled", true)
                : config.getBoolean("integrations.dragonfire.enabled", true);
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
