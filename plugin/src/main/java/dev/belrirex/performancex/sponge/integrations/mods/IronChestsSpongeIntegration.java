/*
 * Reads the tile-throttler flag, then requires one of two candidate main classes to load.
 * shouldProtectTileEntity matches tile entity class names by substring when the flag is on.
 */
package dev.belrirex.performancex.sponge.integrations.mods;

import dev.belrirex.performancex.sponge.SpongeConfig;
import dev.belrirex.performancex.sponge.integrations.AbstractSpongeIntegration;

/**
 * Sponge soft-dep integration for Iron Chests.
 */
public final class IronChestsSpongeIntegration extends AbstractSpongeIntegration {

    private boolean protectFromTileThrottler = true;
    private Class<?> ironChestClass;

    public IronChestsSpongeIntegration(SpongeConfig config) {
        super(config);
    }

    @Override
    public String id() { return "ironchest"; }

    @Override
    public void tryEnable() throws Throwable {
        SpongeConfig modConfig = integrationConfig();
        // Set before detection, so it reflects the config even if both class probes fail. A null
        // section yields true.
        this.protectFromTileThrottler = modConfig != null ? modConfig.getBoolean("protect_from_tile_throttler", true) : true;
        // Primary: fully-qualified internal class. Fallback: alternative package.
        try {
            this.ironChestClass = Class.forName("com.progwml6.ironchest.IronChests");
        } catch (ClassNotFoundException e) {
            // If this fallback also fails, its ClassNotFoundException leaves tryEnable.
            this.ironChestClass = Class.forName("net.progwml6.ironchest.IronChests");
        }
    }

    @Override
    public void disable() { super.disable(); this.ironChestClass = null; }

    public boolean protectFromTileThrottler() { return this.protectFromTileThrottler; }

    /** Returns true if the tile entity with {@code className} should be skipped during throttling. */
    public boolean shouldProtectTileEntity(String className) {
        if (!this.protectFromTileThrottler) return false;
        // This is a case-sensitive check of both spellings: a name containing "ironchest" or
        // "IronChest" matches, but "IRONCHEST" does not. A null className throws.
        return className.contains("ironchest") || className.contains("IronChest");
    }
}
