/*
 * Requires com.legacy.blue_skies.BlueSky to load, then reads an enabled flag and an entity cap
 * from configuration. Both are exposed through getters, and disable resets both.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class BlueSkiesForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "blue_skies";

    private final ForgeConfig config;
    private boolean loaded = false;
    /**
     * Holds -1 before enabling, after disable, and when the key is absent from configuration.
     */
    private int skyEntityCap = -1;

    public BlueSkiesForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() { return ID; }

    @Override
    public String modId() { return "blue_skies"; }

    @Override
    public void tryEnable() throws Throwable {
        // The class check runs first, so when the class is missing, loaded stays false and the cap
        // stays at -1.
        Class.forName("com.legacy.blue_skies.BlueSky");

        ForgeConfig ic = integrationConfig();
        // Reads the section's short key when integrationConfig() is non-null; otherwise it reads
        // the dotted integrations.blue_skies key from the constructor config.
        this.loaded = ic != null ? ic.getBoolean("enabled", true) : config.getBoolean("integrations.blue_skies.enabled", true);
        this.skyEntityCap = ic != null ? ic.getInt("sky_entity_cap", -1) : config.getInt("integrations.blue_skies.sky_entity_cap", -1);
    }

    @Override
    public void disable() {
        // Both fields are reset before super.disable() runs.
        loaded = false;
        skyEntityCap = -1;
        super.disable();
    }

    @Override
    public boolean isLoaded() { return loaded; }

    public int skyEntityCap() { return skyEntityCap; }
}
