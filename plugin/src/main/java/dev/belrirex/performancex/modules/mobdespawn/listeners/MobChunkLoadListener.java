package dev.belrirex.performancex.modules.mobdespawn.listeners;

import dev.belrirex.performancex.modules.mobdespawn.MobDespawnModule;

import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.world.ChunkLoadEvent;

/**
 * Scans newly-loaded chunks for living, non-player entities and hands each one to
 * {@link MobDespawnModule#onChunkLoadMob(LivingEntity)}.
 */
public final class MobChunkLoadListener implements Listener {

    private final MobDespawnModule module;

    public MobChunkLoadListener(MobDespawnModule module) {
        this.module = module;
    }

    /**
     * Mobs already stored in a chunk are registered here when the chunk loads. Any throwable is
     * swallowed, so one failing entity stops the rest of that chunk from being registered.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onChunkLoad(ChunkLoadEvent ev) {
        try {
            for (Entity e : ev.getChunk().getEntities()) {
                if (e instanceof LivingEntity && !(e instanceof Player)) {
                    module.onChunkLoadMob((LivingEntity) e);
                }
            }
        } catch (Throwable ignored) { }
    }
}
