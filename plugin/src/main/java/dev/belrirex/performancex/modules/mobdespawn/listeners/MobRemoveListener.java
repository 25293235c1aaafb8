/*
 * Hands every entity death event to MobDespawnModule.onMobRemoved with the dying entity. The
 * handler runs at MONITOR priority, after handlers at lower priorities have acted on the event.
 */
package dev.belrirex.performancex.modules.mobdespawn.listeners;

import dev.belrirex.performancex.modules.mobdespawn.MobDespawnModule;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;

/** Removes mobs from the manager when they die. */
public final class MobRemoveListener implements Listener {

    private final MobDespawnModule module;

    public MobRemoveListener(MobDespawnModule module) {
        this.module = module;
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onDeath(EntityDeathEvent event) {
        module.onMobRemoved(event.getEntity());
    }
}
