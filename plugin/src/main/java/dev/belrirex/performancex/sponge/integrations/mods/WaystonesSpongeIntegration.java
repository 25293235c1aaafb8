package dev.belrirex.performancex.sponge.integrations.mods;

import dev.belrirex.performancex.sponge.SpongeConfig;
import dev.belrirex.performancex.sponge.integrations.AbstractSpongeIntegration;

/**
 * Sponge integration for Waystones.
 *
 * <p>Optionally exempts waystone teleports and protects waystone tile entities.
 */
public final class WaystonesSpongeIntegration extends AbstractSpongeIntegration {

    /**
     * Both flags default to true, and stay true when integrationConfig() returns null.
     */
    private boolean exemptWaystoneTeleport = true;
    private boolean protectWaystoneTiles = true;
    private Class<?> waystoneClass;

    public WaystonesSpongeIntegration(SpongeConfig config) {
        super(config);
    }

    @Override public String id() { return "waystones"; }

    @Override
    public void tryEnable() throws Throwable {
        // The flags are read before the class check, so they are already set even if the class
        // lookup then throws out of tryEnable.
        SpongeConfig cfg = integrationConfig();
        this.exemptWaystoneTeleport = cfg != null
                ? cfg.getBoolean("exempt_waystone_teleport", true) : true;
        this.protectWaystoneTiles = cfg != null
                ? cfg.getBoolean("protect_waystone_tiles", true) : true;

        // Confirm the Waystones class is on the classpath
        waystoneClass = Class.forName("net.blay09.mods.waystones.Waystones");
    }

    @Override
    public void disable() {
        super.disable();
        waystoneClass = null;
    }

    public boolean exemptWaystoneTeleport() { return exemptWaystoneTeleport; }
    public boolean protectWaystoneTiles()   { return protectWaystoneTiles; }

    /** Returns true if the given tile-entity class name should be protected. */
    public boolean shouldProtectTileEntity(String className) {
        // With protection off, every name is rejected before it is examined.
        if (!protectWaystoneTiles) return false;
        // This is a case-sensitive substring match on the class name.
        return className.contains("waystones");
    }
}
