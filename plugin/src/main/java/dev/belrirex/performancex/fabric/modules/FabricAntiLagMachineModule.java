/*
 * Runs a repeating sweep on the global scheduler that groups the live non-player entities of each
 * level by chunk and reports every chunk holding more entities than the configured cap. onEnable
 * reads the cap, interval and removal flag before starting the task, and onDisable cancels it.
 * When removal is on, surplus entities are discarded in list order until the chunk is back at the
 * cap, passing over named and tamed ones.
 */
package dev.belrirex.performancex.fabric.modules;

import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.fabric.FabricAbstractModule;
import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.FabricMinecraft;
import dev.belrirex.performancex.fabric.FabricScheduler;
import dev.belrirex.performancex.fabric.FabricServerHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fabric-compatible AntiLagMachine module.
 *
 * <p>Monitors loaded chunks for excessive entity counts and optionally removes
 * extra entities to keep each chunk within a configured cap.
 *
 * <p>Config entries:
 * <pre>
 * [modules.anti-lag-machine]
 * entities_per_chunk_cap = 150
 * check_interval_ticks   = 200
 * auto_remove            = true
 * </pre>
 */
public final class FabricAntiLagMachineModule extends FabricAbstractModule {

    /**
     * Strict upper bound per chunk: a chunk with exactly this many entities is not flagged.
     */
    private int entitiesPerChunkCap;
    private int sweepIntervalTicks;
    private boolean autoRemove;

    /**
     * Kept so onDisable can cancel the sweep; it is reset to NOOP afterwards so a repeated cancel
     * hits the no-op handle.
     */
    private TaskHandle sweepTask = TaskHandle.NOOP;

    /**
     * Adds one per flagged chunk per sweep; onEnable does not reset it, so it keeps growing across
     * disable and enable cycles.
     */
    private int totalDetections = 0;

    public FabricAntiLagMachineModule(FabricScheduler scheduler, FabricConfig config) {
        super(scheduler, config);
    }

    @Override public String id()          { return "anti-lag-machine"; }
    @Override public String displayName() { return "Anti Lag Machine (Fabric)"; }

    // ── Lifecycle ─────────────────────────────────────────────────────────────

    @Override
    protected void onEnable() {
        FabricConfig cfg     = moduleConfig();
        entitiesPerChunkCap  = cfg.getInt    ("entities_per_chunk_cap", 150);
        sweepIntervalTicks   = cfg.getInt    ("check_interval_ticks",   200);
        autoRemove           = cfg.getBoolean("auto_remove",            true);

        sweepTask = scheduler.repeatGlobal(sweepIntervalTicks, sweepIntervalTicks,
                this::sweep);
    }

    @Override
    protected void onDisable() {
        sweepTask.cancel();
        sweepTask = TaskHandle.NOOP;
    }

    public int totalDetections() { return totalDetections; }

    // ── Sweep logic ───────────────────────────────────────────────────────────

    private void sweep() {
        Object server = FabricServerHolder.get();
        // With no server available the sweep does nothing this round and tries again on the next
        // run.
        if (server == null) return;

        for (Object level : FabricMinecraft.getAllLevels(server)) {
            // Count non-player entities per chunk
            Map<Long, List<Object>> byChunk = new HashMap<>();

            for (Object entity : FabricMinecraft.getAllEntities(level)) {
                if (FabricMinecraft.isRemoved(entity)) continue;
                if (FabricMinecraft.isPlayer(entity)) continue;

                long key = FabricMinecraft.chunkKey(
                        FabricMinecraft.getChunkX(entity),
                        FabricMinecraft.getChunkZ(entity));
                byChunk.computeIfAbsent(key, k -> new ArrayList<>()).add(entity);
            }

            for (Map.Entry<Long, List<Object>> entry : byChunk.entrySet()) {
                List<Object> list = entry.getValue();
                if (list.size() <= entitiesPerChunkCap) continue;

                totalDetections++;
                long key = entry.getKey();
                // Splits the key into the low 32 bits as x and the high 32 bits as z; for example
                // key 0x00000003FFFFFFFE gives cx = -2 and cz = 3, since the int cast keeps the
                // sign.
                int cx = (int) (key & 0xFFFFFFFFL);
                int cz = (int) ((key >> 32) & 0xFFFFFFFFL);
                LOGGER.warning("[anti-lag-machine] " + list.size()
                        + " entities in chunk [" + cx + "," + cz
                        + "] dim=" + FabricMinecraft.getDimensionId(level));

                if (autoRemove) {
                    // Remove entities from the top of the list down to the cap,
                    // skipping tamed/named entities.
                    int removed = 0;
                    for (Object e : list) {
                        if (FabricMinecraft.hasCustomName(e) || FabricMinecraft.isTamed(e)) continue;
                        FabricMinecraft.discard(e);
                        removed++;
                        // Stops once the remaining count reaches the cap: with a cap of 150 and
                        // 160 entities it discards 10. Skipped named or tamed entities are not
                        // counted as removed, so if too many are protected the loop runs out and
                        // the chunk stays over the cap.
                        if (list.size() - removed <= entitiesPerChunkCap) break;
                    }
                    LOGGER.warning("[anti-lag-machine] Removed " + removed + " excess entities.");
                }
            }
        }
    }
}
