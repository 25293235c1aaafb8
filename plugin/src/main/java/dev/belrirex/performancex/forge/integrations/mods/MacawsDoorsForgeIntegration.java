/*
 * Checks that the McwDoors class can be loaded and tracks whether the macaws_doors integration is
 * on. The loaded flag is set by tryEnable, cleared by disable, and read through isLoaded.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class MacawsDoorsForgeIntegration extends AbstractForgeIntegration {


    public static final String ID = "macaws_doors";
    private final ForgeConfig config;
    private boolean loaded = false;

    public MacawsDoorsForgeIntegration(ForgeConfig config) { this.config = config; }

    @Override public String id()    { return ID; }
    @Override public String modId() { return "macaws_doors"; }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        Class.forName("com.mcwmacaws.doors.McwDoors");
        // This is skipped if the class lookup throws. Otherwise the integration's own config takes
        // priority over integrations.macaws_doors.enabled, and a missing key counts as enabled.
        loaded = ic != null ? ic.getBoolean("enabled", true)
                : config.getBoolean("integrations.macaws_doors.enabled", true);
    }

    @Override public void disable()    { super.disable(); loaded = false; }
    @Override public boolean isLoaded() { return loaded; }

}
