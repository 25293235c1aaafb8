// Stand-in for the Bukkit/Paper server API (not the real product), written from the plug-in's callers.
package org.bukkit.craftbukkit.entity;

import org.bukkit.Location;
import org.bukkit.craftbukkit.CraftWorld;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

import java.util.UUID;

/** A dropped item stack. */
public class CraftItem extends CraftEntity implements Item {
    private ItemStack stack;
    private int pickupDelay = 10;

    public CraftItem(CraftWorld world, EntityType type, Location location, UUID uuid) { super(world, type, location, uuid); }

    @Override public ItemStack getItemStack() { return stack == null ? null : stack.clone(); }
    @Override public void setItemStack(ItemStack stack) { this.stack = stack == null ? null : stack.clone(); }
    @Override public int getPickupDelay() { return pickupDelay; }
    @Override public void setPickupDelay(int delay) { this.pickupDelay = delay; }
    /**
     * Gives the Material constant name, e.g. "DIAMOND", where the real server gives the item's
     * display name.
     */
    @Override public String getName() { return getCustomName() != null ? getCustomName() : stack == null ? "Item" : stack.getType().name(); }
}
