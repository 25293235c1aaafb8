/*
 * Integration that probes the Advanced Peripherals class, then sets its own loaded flag and a
 * peripheral-tile exclusion switch. Both come from its section or from
 * integrations.advancedperipherals.* and default to true. disable clears both, so
 * excludePeripheralTiles reports false afterwards.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class AdvancedPeripheralsForgeIntegration extends AbstractForgeIntegration {
    
    public static final String ID = "advancedperipherals";
    
    private final ForgeConfig config;
    private boolean loaded = false;
    /**
     * Starts true before tryEnable runs, but disable sets it to false rather than back to that
     * default.
     */
    private boolean excludePeripheralTiles = true;

    public AdvancedPeripheralsForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() { return ID; }

    @Override
    public String modId() { return "advancedperipherals"; }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        // A missing class throws here, so neither setting is read or changed.
        Class.forName("de.srendi.advancedperipherals.AdvancedPeripherals");
        this.loaded = ic != null
                ? ic.getBoolean("enabled", true)
                : config.getBoolean("integrations.advancedperipherals.enabled", true);
        this.excludePeripheralTiles = ic != null
                ? ic.getBoolean("exclude_peripheral_tiles", true)
                : config.getBoolean("integrations.advancedperipherals.exclude_peripheral_tiles", true);
    }

    @Override
    public void disable() {
        super.disable();
        this.loaded = false;
        this.excludePeripheralTiles = false;
    }

    @Override
    public boolean isLoaded() {
        return this.loaded;
    }

    /**
     * Returns the last value stored, with no check of loaded.
     */
    public boolean excludePeripheralTiles() {
        return excludePeripheralTiles;
    }
}
