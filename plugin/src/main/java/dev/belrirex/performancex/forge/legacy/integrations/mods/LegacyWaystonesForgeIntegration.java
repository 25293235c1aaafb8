/*
 * Holds Waystones settings and decides by class name whether a block entity is a waystone tile to
 * protect. tryEnable reads both flags, each with its own global fallback key, then requires the
 * main Waystones class and looks up the block-entity class only if it exists. disable clears both
 * class references, so shouldProtectTileEntity returns false until tryEnable succeeds again.
 * exemptWaystoneTeleport is only read and exposed here.
 */
package dev.belrirex.performancex.forge.legacy.integrations.mods;

import dev.belrirex.performancex.forge.legacy.LegacyForgeConfig;
import dev.belrirex.performancex.forge.legacy.integrations.AbstractLegacyForgeIntegration;

public final class LegacyWaystonesForgeIntegration extends AbstractLegacyForgeIntegration {

    public static final String ID = "waystones";

    private final LegacyForgeConfig config;

    private boolean exemptWaystoneTeleport = true;
    private boolean protectWaystoneTiles = true;

    private Class<?> waystoneClass;
    private Class<?> waystoneTileClass;

    public LegacyWaystonesForgeIntegration(LegacyForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "waystones";
    }

    @Override
    public void tryEnable() throws Throwable {
        LegacyForgeConfig ic = integrationConfig();
        this.exemptWaystoneTeleport = ic != null ? ic.getBoolean("exempt_waystone_teleport", true) : config.getBoolean("integrations.waystones.exempt_waystone_teleport", true);
        this.protectWaystoneTiles = ic != null ? ic.getBoolean("protect_waystone_tiles", true) : config.getBoolean("integrations.waystones.protect_waystone_tiles", true);
        // Required: a ClassNotFoundException here propagates, and the tile class below is never
        // looked up.
        this.waystoneClass = Class.forName("net.blay09.mods.waystones.Waystones");
        try {
            this.waystoneTileClass = Class.forName("net.blay09.mods.waystones.block.entity.WaystoneBlockEntity");
        } catch (ClassNotFoundException ignored) {
            // Optional: matching falls back to the package name check.
        }
    }

    @Override
    public void disable() {
        super.disable();
        waystoneClass = null;
        waystoneTileClass = null;
    }

    public boolean exemptWaystoneTeleport() { return exemptWaystoneTeleport; }
    public boolean protectWaystoneTiles() { return protectWaystoneTiles; }

    public boolean shouldProtectTileEntity(String tileEntityClassName) {
        if (!protectWaystoneTiles || waystoneClass == null) return false;
        // A name containing waystones, or an exact match with the looked-up block-entity class,
        // qualifies; the name must be non-null.
        return tileEntityClassName.contains("waystones") ||
               (waystoneTileClass != null && waystoneTileClass.getName().equals(tileEntityClassName));
    }
}
