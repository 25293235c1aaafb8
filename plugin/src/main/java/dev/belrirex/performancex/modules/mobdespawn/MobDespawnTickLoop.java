/*
 * Scans the despawn module's shared tracking map on a repeating async task and hands each expired
 * mob to the scheduler's per-entity runner for removal. The module owns the map; the loop only
 * removes entries, either when the entity reference is null or when the deadline has passed.
 * Before removing a mob, the scheduled action checks again that it is valid and not covered by the
 * skip rules.
 */
package dev.belrirex.performancex.modules.mobdespawn;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.scheduler.TaskHandle;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Entity;

/**
 * Periodic tick loop that walks {@link MobDespawnModule}'s tracked map and
 * removes expired entries via the scheduler's {@code runAtEntity} so the actual
 * {@code remove()} call runs on the entity's thread.
 */
final class MobDespawnTickLoop {

    private final PerformanceXPlugin plugin;
    private final MobDespawnModule module;
    private final ConcurrentHashMap<UUID, TrackedMob> tracked;
    /**
     * Null while stopped; `stop` cancels the task and clears this handle.
     */
    private TaskHandle handle;
    private long periodTicks = 20L;

    MobDespawnTickLoop(PerformanceXPlugin plugin, MobDespawnModule module,
                       ConcurrentHashMap<UUID, TrackedMob> tracked) {
        this.plugin = plugin;
        this.module = module;
        this.tracked = tracked;
    }

    void start(long periodTicks) {
        // Periods below 1 tick are raised to 1, and the same value is used for the first delay and
        // the repeat.
        this.periodTicks = Math.max(1L, periodTicks);
        // Cancelling first keeps repeated `start` calls, such as on reload, from leaving two tasks
        // running.
        stop();
        handle = plugin.scheduler().repeatAsync(this.periodTicks, this.periodTicks, new Runnable() {
            @Override public void run() { tick(); }
        });
    }

    void stop() {
        if (handle != null) {
            try { handle.cancel(); } catch (Throwable ignored) {}
            handle = null;
        }
    }

    private void tick() {
        long now = System.currentTimeMillis();
        Iterator<Map.Entry<UUID, TrackedMob>> it = tracked.entrySet().iterator();
        while (it.hasNext()) {
            TrackedMob entry = it.next().getValue();
            Entity ent = entry.entity();
            if (ent == null) {
                it.remove();
                continue;
            }
            // A deadline equal to `now` counts as expired.
            if (entry.endsAt > now) continue;

            it.remove(); // remove from tracking before scheduling so we don't re-enter
            plugin.scheduler().runAtEntity(ent, new Runnable() {
                @Override public void run() {
                    try {
                        if (!ent.isValid()) return;
                        // Skip rules are checked again on the entity's thread. A mob that now
                        // matches them stays in the world but is no longer tracked, and its stored
                        // timer is left in place.
                        if (module.skipRules().shouldSkip(ent)) return;
                        module.store().clear(ent);
                        ent.remove();
                    } catch (Throwable ignored) {}
                }
            });
        }
    }
}
