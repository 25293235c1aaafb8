/*
 * Integration for the End Remastered mod. tryEnable confirms the mod's main class is present and
 * then stores the configured enabled flag, which isLoaded reports. disable resets the flag once
 * the base class has run its own teardown.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class EndRemasteredForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "endremastered";

    private final ForgeConfig config;
    private boolean loaded = false;

    public EndRemasteredForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return ID;
    }

    /**
     * The enabled flag is read after the class probe. The probe throws ClassNotFoundException if
     * the mod isn't installed.
     */
    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig modConfig = integrationConfig();
        Class.forName("com.teamremastered.endrem.EndRemastered");
        // A per-integration config section wins over the global integrations.endremastered.enabled
        // key; both reads default to true.
        loaded = modConfig != null ? modConfig.getBoolean("enabled", true) : config.getBoolean("integrations.endremastered.enabled", true);
    }

    @Override
    public void disable() {
        super.disable();
        loaded = false;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }
}
