/*
 * Holds an enabled flag and a tile-exclusion switch for one mod integration. tryEnable probes the
 * mod's class, then reads both flags from the section config or integrations.goldenhoppersmod
 * keys, isLoaded and the getter report them, and disable zeroes both after the base class's
 * disable.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class GoldenHopperForgeIntegration extends AbstractForgeIntegration {

    private final ForgeConfig config;
    public static final String ID = "goldenhoppersmod";

    private boolean loaded = false;
    /**
     * Initially true, yet reset to false by disable, so its value depends on whether tryEnable or
     * disable ran last.
     */
    private boolean excludeGoldenHopperTiles = true;

    public GoldenHopperForgeIntegration(final ForgeConfig config) {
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

    @Override
    public void tryEnable() throws Throwable {
        final ForgeConfig ic = integrationConfig();
        // A missing class aborts tryEnable here, before either flag is assigned.
        Class.forName("mod.bespectacled.goldenhoppers.GoldenHoppers");
        this.loaded = ic != null ? ic.getBoolean("enabled", true)
                : config.getBoolean("integrations.goldenhoppersmod.enabled", true);
        // Independent of enabled. For example, with enabled false and this key absent, loaded is
        // false while this is true.
        this.excludeGoldenHopperTiles = ic != null ? ic.getBoolean("exclude_golden_hopper_tiles", true)
                : config.getBoolean("integrations.goldenhoppersmod.exclude_golden_hopper_tiles", true);
    }

    @Override
    public void disable() {
        super.disable();
        this.loaded = false;
        // Cleared with loaded so that no exclusion stays active once disabled.
        this.excludeGoldenHopperTiles = false;
    }

    @Override
    public boolean isLoaded() {
        return this.loaded;
    }

    /**
     * Returns the field as stored. It is not combined with isLoaded.
     */
    public boolean excludeGoldenHopperTiles() {
        return this.excludeGoldenHopperTiles;
    }

}
