/*
 * Lets the block-entity throttler skip RFTools tiles. tryEnable reads a skip flag and a tile
 * exclusion list, then requires one of two RFTools main classes to load. isRFToolsTile combines
 * the flag with a package-name test on a given tile. disable empties the exclusion list but leaves
 * the skip flag as it was read.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

import java.util.Collections;
import java.util.List;

public final class RFToolsForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "rftoolsbase";

    private final ForgeConfig config;

    // config keys
    private boolean skipRFToolsTilesFromThrottler = true;
    /**
     * Starts as an empty list rather than null, so the getter has a list to return before
     * tryEnable and after disable.
     */
    private List<String> rftoolsTileExclusionList = Collections.emptyList();

    public RFToolsForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override public String id() { return ID; }
    @Override public String modId() { return ID; }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig cfg = integrationConfig();

        // Both values come from the section when one exists, else from the
        // integrations.rftoolsbase prefix in the root config. They are read before the class
        // check, so they change even if tryEnable then throws.
        skipRFToolsTilesFromThrottler = cfg != null ? cfg.getBoolean("skip_rftools_tiles_from_throttler", true) :
                                      config.getBoolean("integrations.rftoolsbase.skip_rftools_tiles_from_throttler", true);
        rftoolsTileExclusionList = cfg != null ? cfg.getStringList("rftools_tile_exclusion_list") :
                                   config.getStringList("integrations.rftoolsbase.rftools_tile_exclusion_list");

        try {
            Class.forName("mcjty.rftoolsbase.RFToolsBase");
        } catch (ClassNotFoundException e) {
            // fall back to the alternative class name
            Class.forName("mcjty.rftools.RFTools");
        }
    }

    @Override
    public void disable() {
        super.disable();
        rftoolsTileExclusionList = Collections.emptyList();
    }

    public boolean skipRFToolsTilesFromThrottler() { return skipRFToolsTilesFromThrottler; }

    public List<String> getRftoolsTileExclusionList() { return rftoolsTileExclusionList; }

    /** Returns true if this specific tile-entity class should be skipped by the block-entity throttler. */
    public boolean isRFToolsTile(Object tileEntity) {
        if (!skipRFToolsTilesFromThrottler || tileEntity == null) {
            return false;
        }

        try {
            String cls = tileEntity.getClass().getPackageName();
            // Any package containing rftools matches: mcjty.rftoolsbase.modules gives true, while
            // a class in the unnamed package has an empty name and gives false.
            return cls.contains("rftoolsbase") || cls.contains("rftools");
        } catch (Throwable ignored) {
            return false;
        }
    }
}
