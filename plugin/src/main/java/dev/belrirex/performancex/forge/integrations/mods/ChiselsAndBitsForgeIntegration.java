/*
 * Lets a tile throttler leave chiselsandbits tiles alone. tryEnable reads the skip switch and then
 * checks for the mod class. While that switch is on, isChiseledTile matches a tile by the package
 * of its runtime class.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class ChiselsAndBitsForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "chiselsandbits";
    private final ForgeConfig config;
    private boolean skipChiseledTilesFromThrottler = true;

    public ChiselsAndBitsForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override public String id() { return ID; }
    @Override public String modId() { return "chiselsandbits"; }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        // Set before the class lookup, so the config value is kept even when Class.forName throws.
        // A missing key means true.
        skipChiseledTilesFromThrottler = ic != null ? ic.getBoolean("skip_chiseled_tiles_from_throttler", true) : config.getBoolean("integrations.chiselsandbits.skip_chiseled_tiles_from_throttler", true);
        Class.forName("mod.chiselsandbits.ChiselsAndBits");
    }

    @Override
    public void disable() {
        super.disable();
    }

    public boolean skipChiseledTilesFromThrottler() { return skipChiseledTilesFromThrottler; }
    public boolean isChiseledTile(Object tileEntity) {
        if (!skipChiseledTilesFromThrottler || tileEntity == null) return false;
        try {
            // This is a substring match. For example, a tile in package
            // mod.chiselsandbits.chiseled gives true. Any error while reading the class falls back
            // to false.
            return tileEntity.getClass().getPackageName().contains("chiselsandbits");
        } catch (Throwable ignored) {
            return false;
        }
    }
}
