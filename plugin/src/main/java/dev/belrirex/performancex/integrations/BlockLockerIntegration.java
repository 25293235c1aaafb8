/*
 * Answers whether a location lies near a block that BlockLocker protects, by scanning a cube of
 * blocks around it through BlockLocker's protection finder via reflection. onEnable reads the
 * protection flag and a validated radius, then requires the plugin and keeps it: cast to
 * BlockLocker's plugin class when that class loads, and as the plain plugin object otherwise.
 * isNearLockedBlock looks up the finder and its findProtection method on every call, then tests
 * each block in the cube. onDisable drops the plugin reference, so later queries return false.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.plugin.Plugin;

public final class BlockLockerIntegration extends AbstractIntegration {
    public static final String ID = "blocklocker";

    /**
     * Typed as Object because every call on it goes through reflection; the cast in onEnable only
     * checks the type.
     */
    private Object blockLockerPlugin;
    private volatile boolean protectEntitiesNearLockedBlocks = true;
    /**
     * Half-width of the scanned cube in blocks; positiveInt is given 2 as the fallback.
     */
    private volatile int lockProtectionRadius = 2;

    public BlockLockerIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "BlockLocker";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        ConfigValidator validator = new ConfigValidator(plugin.getLogger(), ID);
        protectEntitiesNearLockedBlocks = getConfig().getBoolean("protect_entities_near_locked_blocks", true);
        lockProtectionRadius = validator.positiveInt("lock_protection_radius",
            getConfig().getInt("lock_protection_radius", 2), 2);

        Plugin blPlugin = plugin.getServer().getPluginManager().getPlugin("BlockLocker");
        if (blPlugin == null) {
            throw new Exception("BlockLocker plugin not found");
        }

        try {
            blockLockerPlugin = Class.forName("nl.rutgerkok.blocklocker.BlockLockerPlugin").cast(blPlugin);
        } catch (Throwable t) {
            blockLockerPlugin = blPlugin;
        }
    }

    @Override
    protected void onDisable() throws Exception {
        blockLockerPlugin = null;
    }

    public boolean isNearLockedBlock(Location loc) {
        if (loc == null || blockLockerPlugin == null) {
            return false;
        }

        try {
            Object protectionFinder = blockLockerPlugin.getClass().getMethod("getProtectionFinder")
                .invoke(blockLockerPlugin);
            Method findProtection = protectionFinder.getClass()
                .getMethod("findProtection", Block.class);

            // The cube is 2r+1 blocks on a side: the default radius 2 gives 5 x 5 x 5 = 125
            // findProtection calls, and a radius of 16 gives 33 cubed = 35937 calls on each query.
            int r = lockProtectionRadius;
            for (int dx = -r; dx <= r; dx++) {
                for (int dy = -r; dy <= r; dy++) {
                    for (int dz = -r; dz <= r; dz++) {
                        // A location whose world is null throws here, and the outer catch turns
                        // that into false.
                        Block candidate = loc.getWorld().getBlockAt(
                            loc.getBlockX() + dx, loc.getBlockY() + dy, loc.getBlockZ() + dz);
                        Object result = findProtection.invoke(protectionFinder, candidate);
                        if (result == null) {
                            continue;
                        }
                        try {
                            // An Optional-like result counts only when isPresent returns true; an
                            // empty one moves on to the next block.
                            Boolean present = (Boolean) result.getClass().getMethod("isPresent").invoke(result);
                            if (Boolean.TRUE.equals(present)) {
                                return true;
                            }
                        } catch (Throwable ignored) {
                            // Not an Optional-like result: any non-null result counts as a protection
                            return true;
                        }
                    }
                }
            }
            return false;
        } catch (Throwable e) {
            return false;
        }
    }

    public boolean isProtectEntitiesNearLockedBlocks() {
        return protectEntitiesNearLockedBlocks;
    }

    public int getLockProtectionRadius() {
        return lockProtectionRadius;
    }
}
