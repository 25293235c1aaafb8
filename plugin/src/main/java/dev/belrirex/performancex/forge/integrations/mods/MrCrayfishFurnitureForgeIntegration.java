package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

/**
 * Forge integration with Mr. Crayfish's Furniture Mod (MCFM).
 */
public final class MrCrayfishFurnitureForgeIntegration extends AbstractForgeIntegration {

    /**
     * Returned by both id() and modId(). It also matches the integrations.cfm segment of the
     * fallback config key.
     */
    public static final String ID     = "cfm";

    private final ForgeConfig config;

    /** When {@code true}, furniture TileEntity tickers are excluded from TickThrottler. */
    private boolean skipFurnitureTilesFromThrottler = true;

    public MrCrayfishFurnitureForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override public String id()    { return ID; }
    @Override public String modId() { return ID; }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig cfg = integrationConfig();
        // The per-integration section takes precedence. The full dotted key on the root config is
        // read only when integrationConfig() returns null, and both paths default to true. This is
        // set before the class lookup, so it is updated even if the lookup then throws.
        this.skipFurnitureTilesFromThrottler = cfg != null
                ? cfg.getBoolean("skip_furniture_tiles_from_throttler", true)
                : config.getBoolean(
                        "integrations.cfm.skip_furniture_tiles_from_throttler", true);

        // Verify the MCFM main class exists — confirms the mod is loaded
        Class.forName("com.mrcrayfish.furniture.FurnitureMod");
    }

    @Override
    public void disable() {
        super.disable();
    }

    /**
     * Whether furniture TileEntity tickers are excluded from TickThrottler.
     */
    public boolean skipFurnitureTilesFromThrottler() {
        return skipFurnitureTilesFromThrottler;
    }

    /**
     * Returns {@code true} if the given TileEntity (or any object) belongs to
     * a Mr. Crayfish Furniture mod TileEntity class.
     *
     * <p>Identification is done via package name. Always {@code false} when
     * skipping furniture tiles is turned off.</p>
     *
     * @param tileEntity the object to check
     * @return {@code true} if it is a MCFM TileEntity
     */
    public boolean isFurnitureTile(Object tileEntity) {
        // Testing the flag first makes every object count as non-furniture once skipping is off.
        // It also keeps null away from getClass().
        if (!skipFurnitureTilesFromThrottler || tileEntity == null) return false;

        try {
            final String pkg = tileEntity.getClass().getPackageName();
            // This is a substring match, so subpackages of com.mrcrayfish.furniture also count.
            // Any failure while reading the class is reported as not furniture.
            return pkg.contains("com.mrcrayfish.furniture");
        } catch (Throwable t) {
            return false;
        }
    }
}
