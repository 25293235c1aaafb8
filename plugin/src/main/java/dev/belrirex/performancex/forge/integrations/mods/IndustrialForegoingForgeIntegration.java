/*
 * Detects Industrial Foregoing and records whether it is switched on. tryEnable reads the
 * integration section, requires the mod's main class, and then sets loaded from the enabled
 * setting. isLoaded returns the flag, and disable clears it, so the flag follows the most recent
 * enable or disable call.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class IndustrialForegoingForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "industrialforegoing";

    private final ForgeConfig config;
    /**
     * Starts false, so isLoaded reports false until tryEnable succeeds.
     */
    private boolean loaded = false;

    public IndustrialForegoingForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "industrialforegoing";
    }

    @Override
    public void tryEnable() throws Throwable {
        var cfg = integrationConfig();
        // A missing class throws here, which skips the assignment below and leaves loaded
        // unchanged.
        Class.forName("com.buuz135.industrial.IndustrialForegoing");
        // Reads the section's "enabled" key, else integrations.industrialforegoing.enabled,
        // defaulting to true. It is assigned after the class check.
        loaded = cfg != null ? cfg.getBoolean("enabled", true) : config.getBoolean("integrations.industrialforegoing.enabled", true);
    }

    @Override
    public void disable() {
        super.disable();
        // Cleared after the base disable, so isLoaded returns false until the next successful
        // tryEnable.
        loaded = false;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }
}
