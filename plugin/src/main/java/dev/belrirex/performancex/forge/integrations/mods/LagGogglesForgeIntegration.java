/*
 * Checks that the LagGoggles class can be loaded and tracks whether the integration is on.
 * tryEnable fills the loaded flag, disable sets it back to false after the base disable, and
 * isLoaded returns it.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class LagGogglesForgeIntegration extends AbstractForgeIntegration {


    public static final String ID = "laggoggles";
    private final ForgeConfig config;
    private boolean loaded = false;

    public LagGogglesForgeIntegration(ForgeConfig config) { this.config = config; }

    @Override public String id()    { return ID; }
    @Override public String modId() { return "laggoggles"; }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        Class.forName("com.terminalvelocitycabbage.laggoggles.LagGoggles");
        // If Class.forName throws, this assignment never runs. When it does run, a non-null
        // integrationConfig() is consulted first; otherwise the global
        // integrations.laggoggles.enabled key is read. A missing key counts as true.
        loaded = ic != null ? ic.getBoolean("enabled", true)
                : config.getBoolean("integrations.laggoggles.enabled", true);
    }

    @Override public void disable()    { super.disable(); loaded = false; }
    @Override public boolean isLoaded() { return loaded; }

}
