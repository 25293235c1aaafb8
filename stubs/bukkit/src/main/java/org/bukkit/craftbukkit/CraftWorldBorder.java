// Stand-in for the Bukkit/Paper server API (not the real product), written from the plug-in's callers.
package org.bukkit.craftbukkit;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.WorldBorder;

public final class CraftWorldBorder implements WorldBorder {
    private final World world;
    private double size = 5.9999968E7;
    private double centerX;
    private double centerZ;

    CraftWorldBorder(World world) { this.world = world; }

    @Override public double getSize() { return size; }
    @Override public void setSize(double newSize) { this.size = newSize; }
    @Override public Location getCenter() { return new Location(world, centerX, 0, centerZ); }
    @Override public void setCenter(double x, double z) { this.centerX = x; this.centerZ = z; }
}
