// Stand-in for the Bukkit/Paper server API (not the real product), written from the plug-in's callers.
package org.bukkit.block;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.metadata.Metadatable;

public interface Block extends Metadatable {
    Material getType();
    void setType(Material type);
    void setType(Material type, boolean applyPhysics);
    World getWorld();
    Chunk getChunk();
    Location getLocation();
    int getX();
    int getY();
    int getZ();
    BlockState getState();
    Block getRelative(int modX, int modY, int modZ);
    boolean isEmpty();
    boolean isLiquid();
    int getBlockPower();
    boolean breakNaturally();
}
