// Stand-in for the Bukkit/Paper server API (not the real product), written from the plug-in's callers.
package org.bukkit.event.entity;

import org.bukkit.entity.Item;
import org.bukkit.event.Cancellable;

public class ItemMergeEvent extends EntityEvent implements Cancellable {
    private final Item target;
    private boolean cancel;

    public ItemMergeEvent(Item item, Item target) { super(item); this.target = target; }

    @Override public Item getEntity() { return (Item) entity; }
    public Item getTarget() { return target; }
    @Override public boolean isCancelled() { return cancel; }
    @Override public void setCancelled(boolean cancel) { this.cancel = cancel; }
}
