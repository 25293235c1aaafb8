// Stand-in for the Bukkit/Paper server API (not the real product), written from the plug-in's callers.
package org.bukkit.event.inventory;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/** An inventory block (hopper, dropper) moves an item into another inventory. */
public class InventoryMoveItemEvent extends Event implements Cancellable {
    private final Inventory sourceInventory;
    private final Inventory destinationInventory;
    private final boolean didSourceInitiate;
    private ItemStack itemStack;
    private boolean cancel;

    public InventoryMoveItemEvent(Inventory sourceInventory, ItemStack itemStack, Inventory destinationInventory, boolean didSourceInitiate) {
        this.sourceInventory = sourceInventory; this.itemStack = itemStack; this.destinationInventory = destinationInventory; this.didSourceInitiate = didSourceInitiate;
    }

    public Inventory getSource() { return sourceInventory; }
    public Inventory getDestination() { return destinationInventory; }
    public Inventory getInitiator() { return didSourceInitiate ? sourceInventory : destinationInventory; }
    public ItemStack getItem() { return itemStack.clone(); }
    /**
     * A null item throws NullPointerException from clone here; Bukkit checks first and throws
     * IllegalArgumentException.
     */
    public void setItem(ItemStack itemStack) { this.itemStack = itemStack.clone(); }
    @Override public boolean isCancelled() { return cancel; }
    @Override public void setCancelled(boolean cancel) { this.cancel = cancel; }
}
