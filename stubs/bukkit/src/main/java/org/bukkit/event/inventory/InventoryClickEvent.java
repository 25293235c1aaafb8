// Stand-in for the Bukkit/Paper server API (not the real product), written from the plug-in's callers.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.InventoryView;

public class InventoryClickEvent extends InventoryEvent implements Cancellable {
    private final ClickType click;
    private final int rawSlot;
    private ItemStack current;
    private boolean cancel;

    public InventoryClickEvent(InventoryView view, int rawSlot, ClickType click) { super(view); this.rawSlot = rawSlot; this.click = click; }

    public ClickType getClick() { return click; }
    public int getRawSlot() { return rawSlot; }
    /**
     * Raw slot as is; Bukkit converts it to the clicked inventory's index.
     */
    public int getSlot() { return rawSlot; }
    public HumanEntity getWhoClicked() { return getView().getPlayer(); }
    public ItemStack getCurrentItem() { return current != null ? current : getView().getItem(rawSlot); }
    /**
     * Stored only here; Bukkit sets the view's slot.
     */
    public void setCurrentItem(ItemStack stack) { this.current = stack; }
    public ItemStack getCursor() { return getView().getCursor(); }
    public boolean isShiftClick() { return click == ClickType.SHIFT_LEFT || click == ClickType.SHIFT_RIGHT; }
    @Override public boolean isCancelled() { return cancel; }
    @Override public void setCancelled(boolean cancel) { this.cancel = cancel; }
}
