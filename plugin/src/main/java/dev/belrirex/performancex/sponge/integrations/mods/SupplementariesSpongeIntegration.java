/*
 * Reads the tile-throttler and entity-limiter flags, requires the main class to load, and matches
 * tile entity class names by substring when the throttler flag is on.
 */
package dev.belrirex.performancex.sponge.integrations.mods;

import dev.belrirex.performancex.sponge.SpongeConfig;
import dev.belrirex.performancex.sponge.integrations.AbstractSpongeIntegration;

/**
 * Sponge soft-dep integration for Supplementaries.
 */
public final class SupplementariesSpongeIntegration extends AbstractSpongeIntegration {

    private boolean protectFromTileThrottler = true;
    private boolean protectInEntityLimiter   = true;

    public SupplementariesSpongeIntegration(SpongeConfig config) {
        super(config);
    }

    @Override
    public String id() { return "supplementaries"; }

    @Override
    public void tryEnable() throws Throwable {
        SpongeConfig modConfig = integrationConfig();
        // Both default to true, including when the section is null, and are set before the probe
        // runs.
        this.protectFromTileThrottler = modConfig != null ? modConfig.getBoolean("protect_from_tile_throttler", true) : true;
        this.protectInEntityLimiter   = modConfig != null ? modConfig.getBoolean("protect_in_entity_limiter",   true) : true;
        Class.forName("net.mehvahdjukaar.supplementaries.Supplementaries");
    }

    public boolean protectFromTileThrottler() { return this.protectFromTileThrottler; }
    public boolean protectInEntityLimiter()   { return this.protectInEntityLimiter; }

    /** Returns true if the tile entity with {@code className} should be skipped during throttling. */
    public boolean shouldProtectTileEntity(String className) {
        if (!this.protectFromTileThrottler) return false;
        // For example, "net.mehvahdjukaar.supplementaries.common.X" contains the substring and is
        // protected. A null className throws NullPointerException, since no null check comes
        // before this line.
        return className.contains("supplementaries");
    }
}
