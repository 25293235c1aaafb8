/*
 * Loads a class as a presence check and then stores whether the integration is enabled, true by
 * default. The value comes from its own section or, if that is null, from
 * integrations.waila.enabled in the root config. isLoaded returns the stored value and disable
 * resets it to false.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class WailaForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "waila";

    private final ForgeConfig config;
    private boolean loaded = false;

    public WailaForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "waila";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        // loaded is not yet assigned when this throws ClassNotFoundException for a missing mod.
        Class.forName("mcp.mobius.waila.Waila");
        // The ternary evaluates only one branch, so the root key is ignored whenever a section
        // exists.
        loaded = ic != null ? ic.getBoolean("enabled", true)
                : config.getBoolean("integrations.waila.enabled", true);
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
