/*
 * Hands every dropped item already present in a freshly loaded chunk to the module, so items that
 * were saved with the chunk rejoin tracking.
 */
package dev.belrirex.performancex.modules.itemdespawn.listeners;

import dev.belrirex.performancex.modules.itemdespawn.ItemDespawnModule;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.world.ChunkLoadEvent;

/**
 * Scans newly-loaded chunks for {@link org.bukkit.entity.Item} entities and
 * hands each one to {@link ItemDespawnModule#onChunkLoadItem(Item)}.
 */
public final class ChunkLoadListener implements Listener {

    private final ItemDespawnModule module;

    public ChunkLoadListener(ItemDespawnModule module) {
        this.module = module;
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onChunkLoad(ChunkLoadEvent ev) {
        // Any exception while reading the chunk's entities or inside the module is swallowed, so
        // the chunk load continues.
        try {
            for (Entity e : ev.getChunk().getEntities()) {
                // Only dropped-item entities are forwarded; all other entity types in the chunk
                // are skipped.
                if (e instanceof org.bukkit.entity.Item) {
                    module.onChunkLoadItem((org.bukkit.entity.Item) e);
                }
            }
        } catch (Throwable ignored) { }
    }
}
