/*
 * Checks that the Litematica class can be loaded and tracks whether the integration is enabled.
 * The loaded flag is set only by tryEnable, reset by disable, and read through isLoaded.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class LitematicaForgeIntegration extends AbstractForgeIntegration {


    public static final String ID = "litematica";
    private final ForgeConfig config;
    private boolean loaded = false;

    public LitematicaForgeIntegration(ForgeConfig config) { this.config = config; }

    @Override public String id()    { return ID; }
    @Override public String modId() { return "litematica"; }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        Class.forName("fi.dy.masa.litematica.Litematica");
        // If Class.forName throws, this line is skipped and loaded keeps its earlier value.
        // Otherwise the integration config wins over integrations.litematica.enabled, and an
        // absent key means true.
        loaded = ic != null ? ic.getBoolean("enabled", true)
                : config.getBoolean("integrations.litematica.enabled", true);
    }

    @Override public void disable()    { super.disable(); loaded = false; }
    @Override public boolean isLoaded() { return loaded; }

}
