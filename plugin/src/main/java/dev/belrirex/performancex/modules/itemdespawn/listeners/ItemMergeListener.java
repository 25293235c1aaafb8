package dev.belrirex.performancex.modules.itemdespawn.listeners;

import dev.belrirex.performancex.modules.itemdespawn.ItemDespawnModule;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.ItemMergeEvent;

/**
 * Forwards {@link ItemMergeEvent} to the module with the surviving target item
 * and the item being merged into it.
 *
 * <p>Priority is {@code MONITOR}; cancelled merges are ignored
 * ({@code ignoreCancelled = true}).
 */
public final class ItemMergeListener implements Listener {

    private final ItemDespawnModule module;

    public ItemMergeListener(ItemDespawnModule module) {
        this.module = module;
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onMerge(ItemMergeEvent event) {
        // Order matters: the surviving target goes first, then the item that is merged into it and
        // leaves the world.
        module.onItemMerge(event.getTarget(), event.getEntity());
    }
}
