package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

/**
 * Activates only when the Waystones main class can be loaded; it then answers whether a block
 * entity should be left out of throttling.
 */
public final class WaystonesForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "waystones";

    private final ForgeConfig config;
    private boolean skipWaystoneTilesFromThrottler = true;
    private boolean protectTeleportEntities = true;
    private Class<?> waystoneClass;

    public WaystonesForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() { return ID; }

    @Override
    public String modId() { return ID; }

    @Override
    public void tryEnable() throws Throwable {
        // A per-integration section, when present, takes the place of the integrations.waystones
        // keys in the main config. Missing keys default to true.
        ForgeConfig intConfig = integrationConfig();
        skipWaystoneTilesFromThrottler = intConfig != null
                ? intConfig.getBoolean("skip_waystone_tiles_from_throttler", true)
                : config.getBoolean("integrations.waystones.skip_waystone_tiles_from_throttler", true);
        protectTeleportEntities = intConfig != null
                ? intConfig.getBoolean("protect_teleport_entities", true)
                : config.getBoolean("integrations.waystones.protect_teleport_entities", true);
        // This runs after the flags are read, so a failed lookup still updates them. waystoneClass
        // then stays null and isWaystoneTile returns false.
        waystoneClass = Class.forName("net.blay09.mods.waystones.Waystones");
    }

    @Override
    public void disable() {
        super.disable();
        // Clearing the class makes isWaystoneTile return false until the next successful
        // tryEnable.
        waystoneClass = null;
    }

    public boolean isSkipWaystoneTilesFromThrottler() {
        return skipWaystoneTilesFromThrottler;
    }

    public boolean isProtectTeleportEntities() {
        return protectTeleportEntities;
    }

    /**
     * Checks whether a block entity looks like a Waystones tile.
     *
     * <p>The Waystones API is not imported here; instead the simple class name of the
     * object is checked for "Waystone". Always returns {@code false} when skipping is
     * disabled or the integration is not enabled.
     *
     * @param tileEntity the Minecraft block-entity object (may be null)
     * @return {@code true} if the tile appears to be a Waystones block entity
     */
    public boolean isWaystoneTile(Object tileEntity) {
        if (!skipWaystoneTilesFromThrottler || tileEntity == null || waystoneClass == null) return false;
        try {
            return tileEntity.getClass().getSimpleName().contains("Waystone");
        } catch (Throwable ignored) {
            return false;
        }
    }
}
