/*
 * Limits a clear to all worlds, one world, or a horizontal radius around a point. Each factory
 * sets a world, a centre and a radius, and accepts checks a location against whichever are set.
 */
package dev.belrirex.performancex.modules.itemclear;

import org.bukkit.Location;
import org.bukkit.World;

/** Where a clear is scoped: global, a single world, or a radius around a point. */
public final class ClearScope {
    final World   world;
    final Location centre;
    final int     radiusBlocks;

    private ClearScope(World w, Location c, int r) {
        this.world = w; this.centre = c; this.radiusBlocks = r;
    }

    /**
     * No world and no centre, so accepts passes every non-null location.
     */
    public static ClearScope all()                                       { return new ClearScope(null, null, 0); }
    public static ClearScope world(World w)                              { return new ClearScope(w,    null, 0); }
    /**
     * The world is taken from the centre and a negative radius becomes 0. A radius of 0 skips the
     * distance check, so around(c, 0) acts like world on c's world.
     */
    public static ClearScope around(Location c, int r) {
        return new ClearScope(c == null ? null : c.getWorld(), c, Math.max(0, r));
    }

    boolean accepts(Location loc) {
        if (loc == null) return false;
        if (world != null && (loc.getWorld() == null || !loc.getWorld().equals(world))) return false;
        // Measures horizontal distance only and ignores Y, comparing squares to avoid a square
        // root. With radius 10, dx 6 and dz 8 give 100 ≤ 100, which is accepted.
        if (centre != null && radiusBlocks > 0) {
            if (loc.getWorld() == null || !loc.getWorld().equals(centre.getWorld())) return false;
            double dx = loc.getX() - centre.getX();
            double dz = loc.getZ() - centre.getZ();
            return dx * dx + dz * dz <= (double) radiusBlocks * radiusBlocks;
        }
        return true;
    }
}
