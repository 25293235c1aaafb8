/*
 * Checks that the LittleTiles class can be loaded and records whether the integration is switched
 * on. tryEnable writes the loaded flag, disable sets it to false after the base disable, and
 * isLoaded reads it.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class LittleTilesForgeIntegration extends AbstractForgeIntegration {


    public static final String ID = "littletiles";
    private final ForgeConfig config;
    private boolean loaded = false;

    public LittleTilesForgeIntegration(ForgeConfig config) { this.config = config; }

    @Override public String id()    { return ID; }
    @Override public String modId() { return "littletiles"; }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        Class.forName("com.creativemd.littletiles.LittleTiles");
        // This runs only once the class has loaded; a missing class throws first and leaves loaded
        // false on a new instance. The integration config has priority over
        // integrations.littletiles.enabled, and both default to true.
        loaded = ic != null ? ic.getBoolean("enabled", true)
                : config.getBoolean("integrations.littletiles.enabled", true);
    }

    @Override public void disable()    { super.disable(); loaded = false; }
    @Override public boolean isLoaded() { return loaded; }

}
