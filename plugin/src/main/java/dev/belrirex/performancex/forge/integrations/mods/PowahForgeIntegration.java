/*
 * Lets the block-entity throttler recognise Powah tiles. tryEnable reads whether Powah tiles
 * should be skipped, then checks that one of two Powah main classes loads. isPowahTile combines
 * that flag with a package-name test on a given tile.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class PowahForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "powah";

    private final ForgeConfig config;

    private boolean skipPowahTilesFromThrottler = true;

    public PowahForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override public String id() { return ID; }
    @Override public String modId() { return ID; }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig cfg = integrationConfig();

        skipPowahTilesFromThrottler = cfg != null ? cfg.getBoolean("skip_powah_tiles_from_throttler", true) :
                                      config.getBoolean("integrations.powah.skip_powah_tiles_from_throttler", true);

        // Try the primary class name first, then the alternative.
        try {
            // The second name is tried only when the first is missing; if it fails too, its
            // ClassNotFoundException escapes, though the skip flag has already been updated.
            Class.forName("owmii.powah.Powah");
        } catch (ClassNotFoundException e) {
            Class.forName("com.yungnickyoung.minecraft.powah.PowahMod");
        }
    }

    @Override
    public void disable() {
        super.disable();
    }

    public boolean skipPowahTilesFromThrottler() { return skipPowahTilesFromThrottler; }

    public boolean isPowahTile(Object tileEntity) {
        if (!skipPowahTilesFromThrottler || tileEntity == null) {
            return false;
        }

        try {
            // Matches by substring, so a tile in package owmii.powah.block gives true; a class in
            // the unnamed package has an empty package name and gives false.
            String pkg = tileEntity.getClass().getPackageName();
            return pkg.contains("powah");
        } catch (Throwable ignored) {
            return false;
        }
    }
}
