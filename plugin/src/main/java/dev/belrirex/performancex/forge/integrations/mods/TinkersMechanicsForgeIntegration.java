/*
 * Reports the integration as loaded when the Tinkers' Construct main class loads and the
 * tinkersmechanics enabled setting is on.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class TinkersMechanicsForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "tinkersmechanics";

    private final ForgeConfig config;
    private boolean loaded = false;

    public TinkersMechanicsForgeIntegration(ForgeConfig config) { this.config = config; }

    @Override public String id() { return ID; }
    @Override public String modId() { return "tinkersmechanics"; }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        // Probes TConstruct's class rather than a separate one. If it throws, loaded is not
        // assigned.
        Class.forName("slimeknights.tconstruct.TConstruct");
        // loaded follows the enabled flag, default true, section first and flat key otherwise. It
        // is set after the probe runs.
        loaded = ic != null ? ic.getBoolean("enabled", true) : config.getBoolean("integrations.tinkersmechanics.enabled", true);
    }

    /**
     * The base disable runs first, then loaded is cleared so isLoaded reports false.
     */
    @Override public void disable() { super.disable(); loaded = false; }
    @Override public boolean isLoaded() { return loaded; }
}
