// Stand-in for the Bukkit/Paper server API (not the real product), written from the plug-in's callers.
package org.bukkit.event.entity;

import org.bukkit.entity.Firework;
import org.bukkit.event.Cancellable;

public class FireworkExplodeEvent extends EntityEvent implements Cancellable {
    private boolean cancel;

    public FireworkExplodeEvent(Firework what) { super(what); }

    @Override public Firework getEntity() { return (Firework) entity; }
    @Override public boolean isCancelled() { return cancel; }
    @Override public void setCancelled(boolean cancel) { this.cancel = cancel; }
}
