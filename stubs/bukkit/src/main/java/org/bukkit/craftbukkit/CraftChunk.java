// Stand-in for the Bukkit/Paper server API (not the real product), written from the plug-in's callers.
package org.bukkit.craftbukkit;

import org.bukkit.Chunk;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.craftbukkit.entity.CraftEntity;
import org.bukkit.craftbukkit.persistence.CraftPersistentDataContainer;
import org.bukkit.entity.Entity;
import org.bukkit.persistence.PersistentDataContainer;

import java.util.ArrayList;
import java.util.List;

/** A 16x16 column of a world; its entities are those standing in it. */
public final class CraftChunk implements Chunk {
    private final CraftWorld world;
    private final int x;
    private final int z;
    private final CraftPersistentDataContainer container = new CraftPersistentDataContainer();
    private boolean forceLoaded;

    CraftChunk(CraftWorld world, int x, int z) { this.world = world; this.x = x; this.z = z; }

    @Override public int getX() { return x; }
    @Override public int getZ() { return z; }
    @Override public World getWorld() { return world; }

    @Override public Entity[] getEntities() {
        if (!isLoaded()) return new Entity[0];
        List<Entity> out = new ArrayList<>();
        for (CraftEntity e : world.allEntities()) {
            if (e.isValid() && e.getLocation().getBlockX() >> 4 == x && e.getLocation().getBlockZ() >> 4 == z) out.add(e);
        }
        return out.toArray(new Entity[0]);
    }

    @Override public BlockState[] getTileEntities() {
        List<BlockState> out = new ArrayList<>();
        for (Block b : world.tileBlocksIn(x, z)) out.add(b.getState());
        return out.toArray(new BlockState[0]);
    }

    @Override public Block getBlock(int bx, int by, int bz) { return world.getBlockAt((x << 4) + bx, by, (z << 4) + bz); }
    @Override public boolean isLoaded() { return world.isChunkLoaded(x, z); }
    @Override public boolean load() { return world.loadChunk(x, z, true); }
    @Override public boolean load(boolean generate) { return world.loadChunk(x, z, generate); }
    @Override public boolean unload() { return world.unloadChunk(x, z, true); }
    @Override public boolean unload(boolean save) { return world.unloadChunk(x, z, save); }
    @Override public boolean isForceLoaded() { return forceLoaded; }
    /**
     * Only a flag on this object changes; Bukkit's setForceLoaded passes the state to the world,
     * and its isForceLoaded reads it back from there.
     */
    @Override public void setForceLoaded(boolean forced) { this.forceLoaded = forced; }
    @Override public PersistentDataContainer getPersistentDataContainer() { return container; }

    @Override public boolean equals(Object o) { return o instanceof CraftChunk && ((CraftChunk) o).world == world && ((CraftChunk) o).x == x && ((CraftChunk) o).z == z; }
    @Override public int hashCode() { return (world.hashCode() * 31 + x) * 31 + z; }
    @Override public String toString() { return "CraftChunk{x=" + x + ",z=" + z + "}"; }
}
