/*
 * Detects Immersive Aircraft and records whether it is switched on. tryEnable reads the
 * integration section, loads the mod's main class, and then sets the loaded flag that isLoaded
 * reports. disable resets that flag, so it follows the latest enable or disable call.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class ImmersiveAircraftForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "immersiveaircraft";

    private final ForgeConfig config;
    /**
     * False until tryEnable gets past the class check and assigns the configured value.
     */
    private boolean loaded = false;

    public ImmersiveAircraftForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "immersiveaircraft";
    }

    @Override
    public void tryEnable() throws Throwable {
        var cfg = integrationConfig();
        // Reads the section's "enabled" key, else integrations.immersiveaircraft.enabled,
        // defaulting to true. It is assigned after the class check.
        Class.forName("immersive_aircraft.ImmersiveAircraft");
        loaded = cfg != null ? cfg.getBoolean("enabled", true) : config.getBoolean("integrations.immersiveaircraft.enabled", true);
    }

    @Override
    public void disable() {
        super.disable();
        // Reset after the base disable, so isLoaded returns false until tryEnable succeeds again.
        loaded = false;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }
}
