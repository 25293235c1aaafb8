/*
 * Detects the Traveler's Backpack mod by loading its main class and keeps one enabled switch. The
 * switch is read from the integration section or the shared config and cleared again by disable.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class TravelersBackpackForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "travelersbackpack";

    private final ForgeConfig config;
    private boolean loaded = false;

    public TravelersBackpackForgeIntegration(final ForgeConfig config) {
        this.config = config;
    }

    @Override public String id() { return ID; }
    @Override public String modId() { return "travelersbackpack"; }

    @Override
    public void tryEnable() throws Throwable {
        final ForgeConfig ic = integrationConfig();
        // Runs before the read and throws ClassNotFoundException when the mod class is absent.
        Class.forName("com.tiviacz.travelersbackpack.TravelersBackpack");
        // When integrationConfig() returns null the dotted key
        // integrations.travelersbackpack.enabled is used instead, and a missing key on either path
        // means true.
        this.loaded = ic != null
                ? ic.getBoolean("enabled", true)
                : config.getBoolean("integrations.travelersbackpack.enabled", true);
    }

    /**
     * Runs the base disable before clearing loaded, so isLoaded is false afterwards.
     */
    @Override public void disable() { super.disable(); this.loaded = false; }

    @Override public boolean isLoaded() { return this.loaded; }
}
