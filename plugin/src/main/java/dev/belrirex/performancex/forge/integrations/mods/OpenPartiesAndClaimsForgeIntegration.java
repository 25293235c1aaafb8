/*
 * Tracks whether the integration is active: the mod's main class must load, and then the enabled
 * setting decides the loaded flag. A failed load throws ClassNotFoundException and leaves the flag
 * unchanged; disable resets it to false.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class OpenPartiesAndClaimsForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "openpartiesandclaims";

    private final ForgeConfig config;
    private boolean loaded = false;

    public OpenPartiesAndClaimsForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "openpartiesandclaims";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig section = integrationConfig();
        Class.forName("xaero.pac.OpenPartiesAndClaims");
        // Reads enabled from the section if present, else
        // integrations.openpartiesandclaims.enabled from the root config; an absent key counts as
        // true.
        this.loaded = section != null
                ? section.getBoolean("enabled", true)
                : config.getBoolean("integrations.openpartiesandclaims.enabled", true);

    }

    @Override
    public void disable() {
        super.disable();
        this.loaded = false;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

}
