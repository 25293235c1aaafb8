// Stand-in for the Bukkit/Paper server API (not the real product), written from the plug-in's callers.
package org.bukkit.craftbukkit.block;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.craftbukkit.CraftWorld;
import org.bukkit.craftbukkit.metadata.MetadataStore;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** A view of one block position of a world. */
public final class CraftBlock implements Block {
    private static final Map<String, MetadataStore> METADATA = new ConcurrentHashMap<>();

    private final CraftWorld world;
    private final int x;
    private final int y;
    private final int z;

    public CraftBlock(CraftWorld world, int x, int y, int z) { this.world = world; this.x = x; this.y = y; this.z = z; }

    @Override public Material getType() { return world.typeAt(x, y, z); }
    @Override public void setType(Material type) { world.setTypeAt(x, y, z, type); }
    /**
     * The applyPhysics flag is ignored in this stub, so both setType overloads act alike, unlike
     * the server, where false skips the physics updates of neighbouring blocks.
     */
    @Override public void setType(Material type, boolean applyPhysics) { world.setTypeAt(x, y, z, type); }
    @Override public World getWorld() { return world; }
    @Override public Chunk getChunk() { return world.getChunkAt(x >> 4, z >> 4); }
    @Override public Location getLocation() { return new Location(world, x, y, z); }
    @Override public int getX() { return x; }
    @Override public int getY() { return y; }
    @Override public int getZ() { return z; }
    @Override public Block getRelative(int modX, int modY, int modZ) { return world.getBlockAt(x + modX, y + modY, z + modZ); }
    @Override public boolean isEmpty() { return getType().isAir(); }
    @Override public boolean isLiquid() { return getType() == Material.WATER || getType() == Material.LAVA; }
    @Override public int getBlockPower() { return world.powerAt(x, y, z); }

    @Override public BlockState getState() {
        Material type = getType();
        TileData tile = world.tileAt(x, y, z, true);
        if (tile == null) return new CraftBlockState(this, type);
        if (TileData.isFurnace(type)) return new CraftBlockState.CraftFurnace(this, type, tile);
        if (type == Material.HOPPER) return new CraftBlockState.CraftHopper(this, type, tile);
        if (TileData.isSign(type)) return new CraftBlockState.CraftSign(this, type, tile);
        if (tile.inventory != null) return new CraftBlockState.CraftContainer(this, type, tile);
        return new CraftBlockState.CraftTileState(this, type, tile);
    }

    /** Breaks the block and drops it as an item (air drops nothing). */
    @Override public boolean breakNaturally() {
        Material type = getType();
        if (type.isAir()) return false;
        setType(Material.AIR);
        // This stub always drops one item of the broken block's own type, unlike the server, where
        // the drops come from the block's loot rules.
        if (type.isItem()) world.dropItemNaturally(getLocation().add(0.5, 0.5, 0.5), new ItemStack(type));
        return true;
    }

    private String key() { return world.getName() + ":" + x + ":" + y + ":" + z; }
    @Override public void setMetadata(String key, MetadataValue value) { METADATA.computeIfAbsent(key(), k -> new MetadataStore()).set(key, value); }
    @Override public List<MetadataValue> getMetadata(String key) { return METADATA.computeIfAbsent(key(), k -> new MetadataStore()).get(key); }
    @Override public boolean hasMetadata(String key) { MetadataStore s = METADATA.get(key()); return s != null && s.has(key); }
    @Override public void removeMetadata(String key, Plugin owningPlugin) { MetadataStore s = METADATA.get(key()); if (s != null) s.remove(key, owningPlugin); }

    @Override public boolean equals(Object o) { return o instanceof CraftBlock && ((CraftBlock) o).world == world && ((CraftBlock) o).x == x && ((CraftBlock) o).y == y && ((CraftBlock) o).z == z; }
    @Override public int hashCode() { return ((world.hashCode() * 31 + x) * 31 + y) * 31 + z; }
    @Override public String toString() { return "CraftBlock{" + world.getName() + "," + x + "," + y + "," + z + ",type=" + getType() + "}"; }
}
