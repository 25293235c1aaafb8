// Stand-in for the Bukkit/Paper server API (not the real product), written from the plug-in's callers.
package org.bukkit.inventory;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryType;

import java.util.HashMap;

public interface Inventory extends Iterable<ItemStack> {
    int getSize();
    InventoryType getType();
    InventoryHolder getHolder();
    Location getLocation();
    boolean isEmpty();
    ItemStack getItem(int index);
    void setItem(int index, ItemStack item);
    ItemStack[] getContents();
    void setContents(ItemStack[] items);
    HashMap<Integer, ItemStack> addItem(ItemStack... items);
    HashMap<Integer, ItemStack> removeItem(ItemStack... items);
    boolean contains(Material material);
    int firstEmpty();
    void clear();
}
