/*
 * Detects the Extra Delight main class, then reads the enabled flag for isLoaded and the
 * exclude_food_station_tiles setting exposed by excludeFoodStationTiles. Both come from
 * integrationConfig() when it is non-null, else from the integrations.extra_delight keys of the
 * global config, defaulting to true.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class ExtraDelightForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "extra_delight";

    private final ForgeConfig config;
    private boolean loaded = false;
    /**
     * Starts true, so the getter reports true before tryEnable runs and after a failed class
     * lookup, while disable sets it to false.
     */
    private boolean excludeFoodStationTiles = true;

    public ExtraDelightForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "extra_delight";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        // A missing class throws ClassNotFoundException out of tryEnable before either flag is set.
        Class.forName("com.Lance5057.extraDelight.ExtraDelight");
        this.loaded = ic != null
            ? ic.getBoolean("enabled", true)
            : config.getBoolean("integrations.extra_delight.enabled", true);
        
        this.excludeFoodStationTiles = ic != null
            ? ic.getBoolean("exclude_food_station_tiles", true)
            : config.getBoolean("integrations.extra_delight.exclude_food_station_tiles", true);
    }

    @Override
    public void disable() {
        super.disable();
        this.loaded = false;
        // After this both flags stay false until tryEnable runs again.
        this.excludeFoodStationTiles = false;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    public boolean excludeFoodStationTiles() {
        return excludeFoodStationTiles;
    }
}
