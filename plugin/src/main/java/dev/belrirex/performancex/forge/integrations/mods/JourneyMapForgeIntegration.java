/*
 * Checks that the JourneyMap class can be loaded and keeps a loaded flag. tryEnable sets the flag
 * from config, disable resets it to false, and isLoaded reports the current value.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class JourneyMapForgeIntegration extends AbstractForgeIntegration {


    public static final String ID = "journeymap_forge";
    private final ForgeConfig config;
    private boolean loaded = false;

    public JourneyMapForgeIntegration(ForgeConfig config) { this.config = config; }

    @Override public String id()    { return ID; }
    @Override public String modId() { return "journeymap_forge"; }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        Class.forName("journeymap.common.JourneyMap");
        // This line runs only after the class lookup succeeds; a ClassNotFoundException skips it.
        // If integrationConfig() returns null, the integrations.journeymap_forge.enabled key in
        // the main config decides, with true as the default.
        loaded = ic != null ? ic.getBoolean("enabled", true)
                : config.getBoolean("integrations.journeymap_forge.enabled", true);
    }

    @Override public void disable()    { super.disable(); loaded = false; }
    @Override public boolean isLoaded() { return loaded; }

}
