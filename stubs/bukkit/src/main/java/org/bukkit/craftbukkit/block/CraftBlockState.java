// Stand-in for the Bukkit/Paper server API (not the real product), written from the plug-in's callers.
package org.bukkit.craftbukkit.block;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Container;
import org.bukkit.block.Furnace;
import org.bukkit.block.Hopper;
import org.bukkit.block.Sign;
import org.bukkit.block.TileState;
import org.bukkit.inventory.Inventory;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.plugin.Plugin;

import java.util.List;

/** A snapshot of a block's type (and tile values); update() writes it back to the world. */
public class CraftBlockState implements BlockState {
    protected final CraftBlock block;
    protected Material type;

    CraftBlockState(CraftBlock block, Material type) { this.block = block; this.type = type; }

    @Override public Block getBlock() { return block; }
    @Override public Material getType() { return type; }
    @Override public void setType(Material type) { this.type = type; }
    @Override public World getWorld() { return block.getWorld(); }
    @Override public Chunk getChunk() { return block.getChunk(); }
    @Override public Location getLocation() { return block.getLocation(); }
    @Override public int getX() { return block.getX(); }
    @Override public int getY() { return block.getY(); }
    @Override public int getZ() { return block.getZ(); }
    @Override public boolean update() { return update(false, true); }
    @Override public boolean update(boolean force) { return update(force, true); }

    @Override public boolean update(boolean force, boolean applyPhysics) {
        if (block.getType() != type) {
            if (!force) return false;
            block.setType(type, applyPhysics);
        }
        return true;
    }

    @Override public void setMetadata(String key, MetadataValue value) { block.setMetadata(key, value); }
    @Override public List<MetadataValue> getMetadata(String key) { return block.getMetadata(key); }
    @Override public boolean hasMetadata(String key) { return block.hasMetadata(key); }
    @Override public void removeMetadata(String key, Plugin owningPlugin) { block.removeMetadata(key, owningPlugin); }

    /** A tile block: its data container is shared with the world. */
    public static class CraftTileState extends CraftBlockState implements TileState {
        protected final TileData tile;

        CraftTileState(CraftBlock block, Material type, TileData tile) { super(block, type); this.tile = tile; }

        /**
         * The container is the world's own, so writes take effect at once, unlike Bukkit, where a
         * TileState's container is a snapshot applied to the block only by update().
         */
        @Override public PersistentDataContainer getPersistentDataContainer() { return tile.container; }
    }

    public static class CraftContainer extends CraftTileState implements Container {
        CraftContainer(CraftBlock block, Material type, TileData tile) { super(block, type, tile); }

        @Override public Inventory getInventory() { return tile.inventory.withHolder(this, getLocation()); }
    }

    public static final class CraftHopper extends CraftContainer implements Hopper {
        CraftHopper(CraftBlock block, Material type, TileData tile) { super(block, type, tile); }
    }

    /** Furnace times are written to the world by update(). */
    public static final class CraftFurnace extends CraftContainer implements Furnace {
        private short burnTime;
        private short cookTime;
        private int cookTimeTotal;

        CraftFurnace(CraftBlock block, Material type, TileData tile) {
            super(block, type, tile);
            burnTime = tile.burnTime; cookTime = tile.cookTime; cookTimeTotal = tile.cookTimeTotal;
        }

        @Override public short getBurnTime() { return burnTime; }
        @Override public void setBurnTime(short burnTime) { this.burnTime = burnTime; }
        @Override public short getCookTime() { return cookTime; }
        @Override public void setCookTime(short cookTime) { this.cookTime = cookTime; }
        @Override public int getCookTimeTotal() { return cookTimeTotal; }
        @Override public void setCookTimeTotal(int cookTimeTotal) { this.cookTimeTotal = cookTimeTotal; }

        @Override public boolean update(boolean force, boolean applyPhysics) {
            if (!super.update(force, applyPhysics)) return false;
            tile.burnTime = burnTime; tile.cookTime = cookTime; tile.cookTimeTotal = cookTimeTotal;
            return true;
        }
    }

    public static final class CraftSign extends CraftTileState implements Sign {
        private final String[] lines;

        CraftSign(CraftBlock block, Material type, TileData tile) { super(block, type, tile); lines = tile.lines.clone(); }

        @Override public String[] getLines() { return lines.clone(); }
        @Override public String getLine(int index) { return lines[index]; }
        @Override public void setLine(int index, String line) { lines[index] = line; }

        @Override public boolean update(boolean force, boolean applyPhysics) {
            if (!super.update(force, applyPhysics)) return false;
            System.arraycopy(lines, 0, tile.lines, 0, lines.length);
            return true;
        }
    }
}
