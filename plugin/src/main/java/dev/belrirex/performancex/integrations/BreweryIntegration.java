/*
 * Answers whether a chunk contains a Brewery barrel, using reflection against Brewery's classes so
 * there is no compile-time dependency. onEnable reads two settings, confirms the main Brewery
 * class loads, and caches the static barrel-list method and a per-barrel block accessor.
 * hasActiveBrewBarrel then lists every barrel on each call and compares chunk coordinates and
 * world. onDisable clears the cached methods, which makes every later query return false until the
 * integration is enabled again.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;
import java.util.Collection;

import org.bukkit.Chunk;
import org.bukkit.block.Block;

/**
 * Integration: Brewery
 *
 * Looks up Brewery barrels via reflection so callers can check whether a
 * chunk holds an active brew barrel.
 */
public final class BreweryIntegration extends AbstractIntegration {

    public static final String ID = "brewery";

    /**
     * Cached reflective handle to the static BBarrel.getBarrels(). It is null before enable and
     * after disable.
     */
    private Method getBarrels;
    /**
     * Accessor for a barrel's block: getSpigot when it exists, otherwise getBody, or null when
     * neither exists.
     */
    private Method getSpigot;

    private volatile boolean protectBrewBarrels = true;
    /**
     * Read from config and exposed through the getter, but not used by hasActiveBrewBarrel.
     */
    private volatile int     barrelChunkDeferRadius = 0;

    public BreweryIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "Brewery"; }
    @Override public String id()        { return ID; }

    @Override
    protected void onEnable() throws Exception {
        protectBrewBarrels      = getConfig().getBoolean("protect_brew_barrels", true);
        // The settings are assigned before the class checks, so they keep their configured values
        // even if one of the checks below throws.
        barrelChunkDeferRadius  = getConfig().getInt("barrel_chunk_defer_radius", 0);

        // Throws ClassNotFoundException when Brewery is not on the classpath, which aborts enable
        // before any method is cached.
        Class.forName("com.dre.brewery.Brewery");

        // Cache getBarrels() to avoid reflection overhead.
        Class<?> bBarrelCls = Class.forName("com.dre.brewery.BBarrel");
        // getMethod throws when getBarrels is missing, so enable fails here rather than later
        // during a query.
        getBarrels = bBarrelCls.getMethod("getBarrels");

        // getSpigot() returns the barrel's spigot Block.
        try {
            getSpigot = bBarrelCls.getMethod("getSpigot");
        } catch (NoSuchMethodException e) {
            // Fall back to getBody().
            try { getSpigot = bBarrelCls.getMethod("getBody"); }
            catch (NoSuchMethodException ignored) { getSpigot = null; }
        }
    }

    @Override
    protected void onDisable() throws Exception {
        getBarrels = null;
        getSpigot  = null;
    }

    /**
     * Checks whether the given chunk contains any active Brewery brew barrel.
     */
    public boolean hasActiveBrewBarrel(Chunk chunk) {
        // Returns false straight away when protection is off, the chunk is null, or the
        // integration is not enabled, so no reflection runs in those cases.
        if (!protectBrewBarrels || chunk == null || getBarrels == null) return false;
        try {
            Object result = getBarrels.invoke(null);
            // Anything other than a Collection, including null, is treated as "no barrels".
            if (!(result instanceof Collection<?> barrels)) return false;

            for (Object barrel : barrels) {
                // When neither getSpigot nor getBody was found, every barrel is skipped and the
                // method returns false.
                if (barrel == null || getSpigot == null) continue;
                Object block = getSpigot.invoke(barrel);
                if (block == null) continue;
                // A value that is not a Block throws ClassCastException, which the outer catch
                // turns into false.
                Block spigotBlock = (Block) block;
                // The block's chunk is compared by X and Z and then by world. For example, a
                // spigot at block x=35, z=-20 is in chunk (2, -2), so it matches a chunk with
                // getX() 2 and getZ() -2 in the same world.
                if (spigotBlock.getChunk().getX() == chunk.getX()
                        && spigotBlock.getChunk().getZ() == chunk.getZ()
                        && spigotBlock.getWorld().equals(chunk.getWorld())) {
                    return true;
                }
            }
        } catch (Throwable ignored) { }
        // Also reached after any exception thrown during reflection or iteration, so a failure
        // looks the same as finding no barrel.
        return false;
    }

    public boolean isProtectBrewBarrels()    { return protectBrewBarrels; }
    public int     getBarrelChunkDeferRadius() { return barrelChunkDeferRadius; }
}
