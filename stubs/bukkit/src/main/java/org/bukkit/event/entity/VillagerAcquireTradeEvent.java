// Stand-in for the Bukkit/Paper server API (not the real product), written from the plug-in's callers.
package org.bukkit.event.entity;

import org.bukkit.entity.AbstractVillager;
import org.bukkit.event.Cancellable;

public class VillagerAcquireTradeEvent extends EntityEvent implements Cancellable {
    private boolean cancel;

    public VillagerAcquireTradeEvent(AbstractVillager what) { super(what); }

    @Override public AbstractVillager getEntity() { return (AbstractVillager) entity; }
    @Override public boolean isCancelled() { return cancel; }
    @Override public void setCancelled(boolean cancel) { this.cancel = cancel; }
}
