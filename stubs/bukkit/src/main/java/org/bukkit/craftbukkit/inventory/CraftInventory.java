// Stand-in for the Bukkit/Paper server API (not the real product), written from the plug-in's callers.
package org.bukkit.craftbukkit.inventory;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

/** Slots of items. */
public class CraftInventory implements Inventory {
    private final InventoryType type;
    private final ItemStack[] items;
    private InventoryHolder holder;
    private Location location;

    public CraftInventory(InventoryType type, InventoryHolder holder) { this(type, type.getDefaultSize(), holder); }

    public CraftInventory(InventoryType type, int size, InventoryHolder holder) { this.type = type; this.items = new ItemStack[size]; this.holder = holder; }

    /** This inventory as seen from a holder at a location (block states are new objects each time). */
    public CraftInventory withHolder(InventoryHolder holder, Location location) { this.holder = holder; this.location = location; return this; }

    @Override public int getSize() { return items.length; }
    @Override public InventoryType getType() { return type; }
    @Override public InventoryHolder getHolder() { return holder; }
    @Override public Location getLocation() { return location == null ? null : location.clone(); }

    @Override public boolean isEmpty() {
        for (ItemStack i : items) if (i != null && !i.getType().isAir()) return false;
        return true;
    }

    @Override public ItemStack getItem(int index) { return items[index]; }
    @Override public void setItem(int index, ItemStack item) { items[index] = item == null ? null : item.clone(); }
    @Override public ItemStack[] getContents() { return items.clone(); }
    /**
     * Contents longer than the inventory are cut off silently, e.g. 40 stacks into 27 slots keeps
     * the first 27, whereas the real server throws IllegalArgumentException.
     */
    @Override public void setContents(ItemStack[] contents) { Arrays.fill(items, null); for (int i = 0; i < Math.min(contents.length, items.length); i++) setItem(i, contents[i]); }

    /** Adds to similar stacks first, then to empty slots; what does not fit is returned by argument index. */
    @Override public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int n = 0; n < stacks.length; n++) {
            ItemStack add = stacks[n].clone();
            for (int i = 0; i < items.length && add.getAmount() > 0; i++) {
                if (items[i] != null && items[i].isSimilar(add)) {
                    int move = Math.min(add.getAmount(), items[i].getMaxStackSize() - items[i].getAmount());
                    if (move > 0) { items[i].setAmount(items[i].getAmount() + move); add.setAmount(add.getAmount() - move); }
                }
            }
            for (int i = 0; i < items.length && add.getAmount() > 0; i++) {
                if (items[i] == null || items[i].getType().isAir()) {
                    int move = Math.min(add.getAmount(), add.getMaxStackSize());
                    ItemStack put = add.clone();
                    put.setAmount(move);
                    items[i] = put;
                    add.setAmount(add.getAmount() - move);
                }
            }
            if (add.getAmount() > 0) left.put(n, add);
        }
        return left;
    }

    @Override public HashMap<Integer, ItemStack> removeItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int n = 0; n < stacks.length; n++) {
            int toRemove = stacks[n].getAmount();
            for (int i = 0; i < items.length && toRemove > 0; i++) {
                if (items[i] != null && items[i].isSimilar(stacks[n])) {
                    int take = Math.min(toRemove, items[i].getAmount());
                    items[i].setAmount(items[i].getAmount() - take);
                    if (items[i].getAmount() <= 0) items[i] = null;
                    toRemove -= take;
                }
            }
            if (toRemove > 0) { ItemStack rest = stacks[n].clone(); rest.setAmount(toRemove); left.put(n, rest); }
        }
        return left;
    }

    @Override public boolean contains(Material material) {
        for (ItemStack i : items) if (i != null && i.getType() == material) return true;
        return false;
    }

    @Override public int firstEmpty() {
        for (int i = 0; i < items.length; i++) if (items[i] == null || items[i].getType().isAir()) return i;
        return -1;
    }

    @Override public void clear() { Arrays.fill(items, null); }
    /**
     * Iterates a snapshot of the slot array, so set and remove cannot write back into the
     * inventory as the real server's list iterator can.
     */
    @Override public Iterator<ItemStack> iterator() { return Arrays.asList(items.clone()).iterator(); }
}
