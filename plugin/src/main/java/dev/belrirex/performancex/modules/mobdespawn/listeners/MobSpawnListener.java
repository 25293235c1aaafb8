package dev.belrirex.performancex.modules.mobdespawn.listeners;

import dev.belrirex.performancex.modules.mobdespawn.MobDespawnModule;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.CreatureSpawnEvent;

/**
 * Registers newly-spawned mobs with the despawn manager.
 * Runs at MONITOR so it observes the final spawn state without interfering.
 */
public final class MobSpawnListener implements Listener {

    private final MobDespawnModule module;

    public MobSpawnListener(MobDespawnModule module) {
        this.module = module;
    }

    /**
     * With ignoreCancelled, cancelled spawns never reach the module, so only mobs that actually
     * enter the world get registered.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onSpawn(CreatureSpawnEvent event) {
        LivingEntity ent = event.getEntity();
        // Guards the handoff so the module is never given a null entity.
        if (ent == null) return;
        module.onMobSpawn(ent, event.getSpawnReason());
    }
}
