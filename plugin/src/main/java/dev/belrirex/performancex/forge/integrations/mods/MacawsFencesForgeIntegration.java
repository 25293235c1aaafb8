/*
 * Checks that the McwFences class can be loaded and records whether the macaws_fences integration
 * is enabled. tryEnable writes the loaded flag, disable sets it back to false, and isLoaded
 * reports the last value.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class MacawsFencesForgeIntegration extends AbstractForgeIntegration {


    public static final String ID = "macaws_fences";
    private final ForgeConfig config;
    private boolean loaded = false;

    public MacawsFencesForgeIntegration(ForgeConfig config) { this.config = config; }

    @Override public String id()    { return ID; }
    @Override public String modId() { return "macaws_fences"; }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        Class.forName("com.mcwmacaws.fences.McwFences");
        // This line is reached only after the class loads; otherwise loaded keeps its previous
        // value. With a null integrationConfig(), the global integrations.macaws_fences.enabled
        // key decides, and both sources default to true.
        loaded = ic != null ? ic.getBoolean("enabled", true)
                : config.getBoolean("integrations.macaws_fences.enabled", true);
    }

    @Override public void disable()    { super.disable(); loaded = false; }
    @Override public boolean isLoaded() { return loaded; }

}
