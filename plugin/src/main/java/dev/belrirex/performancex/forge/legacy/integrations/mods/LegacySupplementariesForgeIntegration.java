/*
 * Holds the Supplementaries protection settings and decides by class name whether a block entity
 * should be kept out of the tile throttler. tryEnable reads the flags, then records the mod's main
 * class. shouldProtectTileEntity returns true only while that class reference is set, which lasts
 * from a successful tryEnable until disable clears it.
 */
package dev.belrirex.performancex.forge.legacy.integrations.mods;

import dev.belrirex.performancex.forge.legacy.LegacyForgeConfig;
import dev.belrirex.performancex.forge.legacy.integrations.AbstractLegacyForgeIntegration;

public final class LegacySupplementariesForgeIntegration extends AbstractLegacyForgeIntegration {

    public static final String ID = "supplementaries";

    private final LegacyForgeConfig config;

    private boolean protectFromTileThrottler = true;
    private boolean protectInEntityLimiter = true;

    private Class<?> supplementariesClass;

    public LegacySupplementariesForgeIntegration(LegacyForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "supplementaries";
    }

    @Override
    public void tryEnable() throws Throwable {
        LegacyForgeConfig ic = integrationConfig();
        this.protectFromTileThrottler = ic != null ? ic.getBoolean("protect_from_tile_throttler", true) : config.getBoolean("integrations.supplementaries.protect_from_tile_throttler", true);
        this.protectInEntityLimiter = ic != null ? ic.getBoolean("protect_in_entity_limiter", true) : true;
        // Stored rather than discarded because shouldProtectTileEntity treats a non-null reference
        // as proof the mod is loaded.
        this.supplementariesClass = Class.forName("net.mehvahdjukaar.supplementaries.Supplementaries");
    }

    @Override
    public void disable() {
        super.disable();
        supplementariesClass = null;
    }

    public boolean protectFromTileThrottler() { return protectFromTileThrottler; }
    public boolean protectInEntityLimiter() { return protectInEntityLimiter; }

    public boolean shouldProtectTileEntity(String tileEntityClassName) {
        if (!protectFromTileThrottler || supplementariesClass == null) return false;
        // Substring match on the fully qualified name, which must not be null; any class whose
        // name contains supplementaries qualifies.
        return tileEntityClassName.contains("supplementaries");
    }
}
