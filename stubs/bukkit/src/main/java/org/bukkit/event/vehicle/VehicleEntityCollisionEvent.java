// Stand-in for the Bukkit/Paper server API (not the real product), written from the plug-in's callers.
package org.bukkit.event.vehicle;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Vehicle;
import org.bukkit.event.Cancellable;

/**
 * Extends VehicleEvent directly here, while Bukkit's class extends VehicleCollisionEvent.
 */
public class VehicleEntityCollisionEvent extends VehicleEvent implements Cancellable {
    private final Entity entity;
    private boolean cancelled;
    private boolean cancelledPickup;
    private boolean cancelledCollision;

    public VehicleEntityCollisionEvent(Vehicle vehicle, Entity entity) { super(vehicle); this.entity = entity; }

    public Entity getEntity() { return entity; }
    public boolean isPickupCancelled() { return cancelledPickup; }
    public void setPickupCancelled(boolean cancel) { this.cancelledPickup = cancel; }
    public boolean isCollisionCancelled() { return cancelledCollision; }
    public void setCollisionCancelled(boolean cancel) { this.cancelledCollision = cancel; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { this.cancelled = cancel; }
}
