/*
 * Reads three settings and then checks for the Extreme Reactors API class; the getters and
 * shouldExcludeTileEntity answer which registry names stay out of tile throttling. The mod id is
 * bigreactors while the integration id is extremereactors. Settings come only from
 * integrationConfig(); when that is null, both exclusions default to true and entity-limiter
 * protection to false.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

/**
 * Extreme Reactors (bigreactors) integration (Forge).
 */
public final class ExtremeReactorsForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "extremereactors";

    private final ForgeConfig config;
    private boolean excludeReactorsFromTileThrottler;
    private boolean excludeTurbinesFromTileThrottler;
    private boolean protectInEntityLimiter;

    public ExtremeReactorsForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "bigreactors";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        // These assignments come before Class.forName, so the flags hold their configured values
        // even when the lookup throws.
        this.excludeReactorsFromTileThrottler = ic != null
            ? ic.getBoolean("exclude_reactors_from_tile_throttler", true)
            : true; // Default: true = EXCLUDE reactors

        this.excludeTurbinesFromTileThrottler = ic != null
            ? ic.getBoolean("exclude_turbines_from_tile_throttler", true)
            : true; // Default: true = EXCLUDE turbines

        this.protectInEntityLimiter = ic != null
            ? ic.getBoolean("protect_in_entity_limiter", false)
            : false;

        // Safe detection only
        Class.forName("it.zerono.mods.extremereactors.api.ExtremeReactorsAPI");
    }

    @Override
    public void disable() {
        // Only the superclass teardown runs; the three flags keep their values until the next
        // tryEnable.
        super.disable();
    }

    /**
     * Check if a TileEntity should be excluded based on its registry name.
     * @param registryName The TileEntity's registry name
     * @return true if it should be excluded
     */
    public boolean shouldExcludeTileEntity(String registryName) {
        if (registryName == null) return false;

        // A plain substring test: any name containing bigreactors returns here, before the turbine
        // check is reached.
        if (excludeReactorsFromTileThrottler && registryName.contains("bigreactors")) {
            return true;
        }

        // Matches turbine anywhere in the name, whatever the namespace; with the reactor flag off,
        // a bigreactors turbine name is still excluded here.
        if (excludeTurbinesFromTileThrottler && registryName.contains("turbine")) {
            return true;
        }

        return false;
    }

    public boolean excludeReactorsFromTileThrottler() {
        return excludeReactorsFromTileThrottler;
    }

    public boolean excludeTurbinesFromTileThrottler() {
        return excludeTurbinesFromTileThrottler;
    }

    public boolean protectInEntityLimiter() {
        return protectInEntityLimiter;
    }
}
