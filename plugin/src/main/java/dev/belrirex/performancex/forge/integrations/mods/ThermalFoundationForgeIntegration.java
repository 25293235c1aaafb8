/*
 * Reports the integration as loaded only when cofh.thermal.core.ThermalCore can be loaded and the
 * enabled setting is on; disable resets that state.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class ThermalFoundationForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "thermalfoundation";

    private final ForgeConfig config;
    /**
     * Read through isLoaded; it is false before tryEnable and after disable.
     */
    private boolean loaded = false;

    public ThermalFoundationForgeIntegration(ForgeConfig config) { this.config = config; }

    @Override
    public String id() { return ID; }

    @Override
    public String modId() { return "thermalfoundation"; }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        // Throws when the class is absent, so the assignment below is skipped and loaded is not
        // set.
        Class.forName("cofh.thermal.core.ThermalCore");
        // loaded follows the enabled flag, default true, section before flat key, and is set
        // after the probe runs.
        loaded = ic != null ? ic.getBoolean("enabled", true) : config.getBoolean("integrations.thermalfoundation.enabled", true);
    }

    /**
     * Runs the base disable first, then clears loaded.
     */
    @Override
    public void disable() { super.disable(); loaded = false; }

    @Override
    public boolean isLoaded() { return loaded; }
}
