package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

/**
 * Dragon Mounts integration.
 *
 * Config keys: integrations.dragonmounts.enabled (default true)
 */
public final class DragonMountsForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "dragonmounts";

    private final ForgeConfig config;

    /** Wired from config. */
    private boolean loaded = false;

    public DragonMountsForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "dragonmounts";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        // The flag is not yet assigned here, so if this lookup throws, loaded stays false.
        Class.forName("com.github.kay9.dragonmounts.DragonMountsMod");
        // Without a per-integration section, integrations.dragonmounts.enabled is read instead.
        // Either way, a missing key means true.
        loaded = ic != null
                ? ic.getBoolean("enabled", true)
                : config.getBoolean("integrations.dragonmounts.enabled", true);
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
