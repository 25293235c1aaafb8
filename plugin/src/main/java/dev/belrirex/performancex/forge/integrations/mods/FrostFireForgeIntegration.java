/*
 * Turns one mod's presence plus a config switch into a loaded flag. tryEnable probes a class and
 * reads the switch, isLoaded returns it, and disable clears it after the base class's cleanup.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class FrostFireForgeIntegration extends AbstractForgeIntegration {

    private final ForgeConfig config;
    public static final String ID = "frostfire";

    private boolean loaded = false;

    public FrostFireForgeIntegration(final ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        final ForgeConfig ic = integrationConfig();
        // Must come before the assignment below, so an absent class never marks the integration
        // loaded.
        Class.forName("dev.lyclops.frostfire.FrostFire");
        // Reads the section's enabled key when a section config exists, else
        // integrations.frostfire.enabled, passing true as fallback.
        this.loaded = ic != null ? ic.getBoolean("enabled", true)
                : config.getBoolean("integrations.frostfire.enabled", true);
    }

    @Override
    public void disable() {
        super.disable();
        // Runs after super.disable(), so isLoaded reports false once teardown finishes.
        this.loaded = false;
    }

    @Override
    public boolean isLoaded() {
        return this.loaded;
    }

}
