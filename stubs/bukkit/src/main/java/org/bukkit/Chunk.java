// Stand-in for the Bukkit/Paper server API (not the real product), written from the plug-in's callers.
package org.bukkit;

import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.entity.Entity;
import org.bukkit.persistence.PersistentDataHolder;

public interface Chunk extends PersistentDataHolder {
    int getX();
    int getZ();
    World getWorld();
    Entity[] getEntities();
    BlockState[] getTileEntities();
    Block getBlock(int x, int y, int z);
    boolean isLoaded();
    boolean load();
    boolean load(boolean generate);
    boolean unload();
    boolean unload(boolean save);
    boolean isForceLoaded();
    void setForceLoaded(boolean forced);
}
