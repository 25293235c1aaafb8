/*
 * Checks that the libx LibX class can be loaded and records whether the integration is enabled.
 * tryEnable sets the loaded flag, disable clears it after calling the base disable, and isLoaded
 * reports it.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class LibXForgeIntegration extends AbstractForgeIntegration {


    public static final String ID = "libx";
    private final ForgeConfig config;
    private boolean loaded = false;

    public LibXForgeIntegration(ForgeConfig config) { this.config = config; }

    @Override public String id()    { return ID; }
    @Override public String modId() { return "libx"; }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        Class.forName("com.github.noeppi_noeppi.libx.LibX");
        // This line runs only when the class lookup succeeded. A non-null integrationConfig()
        // supplies the "enabled" key; otherwise integrations.libx.enabled from the main config is
        // used. Both default to true.
        loaded = ic != null ? ic.getBoolean("enabled", true)
                : config.getBoolean("integrations.libx.enabled", true);
    }

    @Override public void disable()    { super.disable(); loaded = false; }
    @Override public boolean isLoaded() { return loaded; }

}
