package dev.belrirex.performancex.modules.itemdespawn.listeners;

import dev.belrirex.performancex.modules.itemdespawn.ItemDespawnModule;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.ItemSpawnEvent;

/**
 * Listens for {@link ItemSpawnEvent} at MONITOR priority and forwards every
 * newly-spawned ground item to
 * {@link ItemDespawnModule#onItemSpawn(org.bukkit.entity.Item)}.
 *
 * <p>MONITOR observes the final event outcome without influencing other plugins.
 */
public final class ItemSpawnListener implements Listener {

    private final ItemDespawnModule module;

    public ItemSpawnListener(ItemDespawnModule module) {
        this.module = module;
    }

    /**
     * With ignoreCancelled, items whose spawn was cancelled are never handed to the module; only
     * items that actually enter the world are tracked.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onItemSpawn(ItemSpawnEvent event) {
        module.onItemSpawn(event.getEntity());
    }
}
