package dev.belrirex.performancex.modules.itemdespawn.listeners;

import dev.belrirex.performancex.modules.itemdespawn.ItemDespawnModule;

import org.bukkit.entity.Item;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.ItemDespawnEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;

/**
 * Handles events that indicate an {@link org.bukkit.entity.Item} is leaving
 * the world so that the module can stop tracking it.
 *
 * <p>Events handled:
 * <ul>
 *   <li>{@link ItemDespawnEvent} at HIGHEST — cancels vanilla despawn while the
 *       module still reports time remaining.</li>
 *   <li>{@link PlayerPickupItemEvent} — player picks up ground item.</li>
 *   <li>{@link EntityPickupItemEvent} — non-player pickup.</li>
 *   <li>{@link EntityDeathEvent} — death of an entity that is an item.</li>
 * </ul>
 *
 * <p>All pickup/death handlers use {@code MONITOR} priority and
 * {@code ignoreCancelled = true} so they only clean up after removal is certain.
 */
public final class ItemRemoveListener implements Listener {

    private final ItemDespawnModule module;

    public ItemRemoveListener(ItemDespawnModule module) {
        this.module = module;
    }

    /**
     * Keeps the item alive while the module's timer still has time remaining;
     * otherwise lets the despawn proceed and clears the item from the tracker.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onDespawn(ItemDespawnEvent ev) {
        Item item = ev.getEntity();
        // HIGHEST lets this decision follow most other handlers. Because ignoreCancelled is not
        // set, it also runs when the event is already cancelled.
        if (module.hasTimeRemaining(item)) {
            // Timer still holding — suppress vanilla despawn and reset tick age.
            ev.setCancelled(true);
            // Resetting the age restarts vanilla's despawn countdown, so this event fires again
            // later and the module is asked once more.
            item.setTicksLived(1);
            return;
        }
        // Another handler kept the item in the world, so keep tracking it.
        if (ev.isCancelled()) {
            return;
        }
        // No time remaining — clean up whatever the module holds for this item.
        module.onItemRemoved(item);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerPickup(PlayerPickupItemEvent ev) {
        // A player pickup can raise both this event and EntityPickupItemEvent, so onItemRemoved
        // must tolerate being called twice for the same item.
        module.onItemRemoved(ev.getItem());
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onEntityPickup(EntityPickupItemEvent ev) {
        module.onItemRemoved(ev.getItem());
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onDeath(EntityDeathEvent ev) {
        if (ev.getEntity() instanceof Item) {
            module.onItemRemoved((Item) ev.getEntity());
        }
    }
}
