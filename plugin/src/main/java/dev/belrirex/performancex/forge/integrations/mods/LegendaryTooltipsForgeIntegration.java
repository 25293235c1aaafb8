/*
 * Checks that the LegendaryTooltips class can be loaded and stores whether the integration is
 * turned on. tryEnable computes the loaded flag, disable sets it back to false, and isLoaded
 * returns whatever was last written.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class LegendaryTooltipsForgeIntegration extends AbstractForgeIntegration {


    public static final String ID = "legendarytooltips";
    private final ForgeConfig config;
    private boolean loaded = false;

    public LegendaryTooltipsForgeIntegration(ForgeConfig config) { this.config = config; }

    @Override public String id()    { return ID; }
    @Override public String modId() { return "legendarytooltips"; }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        Class.forName("com.anthonyhilyard.legendarytooltips.LegendaryTooltips");
        // This line is skipped when Class.forName throws, so loaded stays false on a fresh
        // instance without the mod. The per-integration config is preferred; if it is null,
        // integrations.legendarytooltips.enabled is read, defaulting to true.
        loaded = ic != null ? ic.getBoolean("enabled", true)
                : config.getBoolean("integrations.legendarytooltips.enabled", true);
    }

    @Override public void disable()    { super.disable(); loaded = false; }
    @Override public boolean isLoaded() { return loaded; }

}
