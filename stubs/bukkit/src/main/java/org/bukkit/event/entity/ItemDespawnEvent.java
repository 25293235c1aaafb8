// Stand-in for the Bukkit/Paper server API (not the real product), written from the plug-in's callers.
package org.bukkit.event.entity;

import org.bukkit.Location;
import org.bukkit.entity.Item;
import org.bukkit.event.Cancellable;

public class ItemDespawnEvent extends EntityEvent implements Cancellable {
    private final Location location;
    private boolean cancel;

    public ItemDespawnEvent(Item despawnee, Location loc) { super(despawnee); this.location = loc; }

    @Override public Item getEntity() { return (Item) entity; }
    public Location getLocation() { return location; }
    @Override public boolean isCancelled() { return cancel; }
    @Override public void setCancelled(boolean cancel) { this.cancel = cancel; }
}
