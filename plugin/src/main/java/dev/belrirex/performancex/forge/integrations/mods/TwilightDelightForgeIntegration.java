/*
 * Gates on loading one class, then reads an enabled switch and a food-station tile exclusion
 * switch from the integration section or the integrations.twilightdelight keys. tryEnable sets
 * both fields and disable clears them.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class TwilightDelightForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "twilightdelight";

    private final ForgeConfig config;
    private boolean loaded = false;
    /**
     * Starts false, but after a successful tryEnable with no key present it becomes true because
     * the read defaults to true.
     */
    private boolean excludeFoodStationTiles = false;

    public TwilightDelightForgeIntegration(final ForgeConfig config) {
        this.config = config;
    }

    @Override public String id() { return ID; }
    @Override public String modId() { return "twilightdelight"; }

    @Override
    public void tryEnable() throws Throwable {
        final ForgeConfig ic = integrationConfig();
        // Runs before the reads, so neither flag is assigned if this throws ClassNotFoundException.
        Class.forName("com.ninni.twigs.Twigs");
        // A non-null integration section takes precedence over the dotted keys, and each lookup
        // falls back to true.
        this.loaded = ic != null
                ? ic.getBoolean("enabled", true)
                : config.getBoolean("integrations.twilightdelight.enabled", true);
        this.excludeFoodStationTiles = ic != null
                ? ic.getBoolean("exclude_food_station_tiles", true)
                : config.getBoolean("integrations.twilightdelight.exclude_food_station_tiles", true);
    }

    /**
     * Calls the base disable, then turns both switches off.
     */
    @Override public void disable() { super.disable(); this.loaded = false; this.excludeFoodStationTiles = false; }

    @Override public boolean isLoaded() { return this.loaded; }
    public boolean excludeFoodStationTiles() { return this.excludeFoodStationTiles; }
}
