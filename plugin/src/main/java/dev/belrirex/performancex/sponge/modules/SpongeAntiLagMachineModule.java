/*
 * Every sweep interval, groups each enabled world's entities by chunk and type and removes those
 * above a cap, with separate caps for falling blocks and TNT. sweep picks the caps once per run,
 * halving them while the monitor reports lag, and hands them to sweepWorld for each world.
 * onDisable cancels the task scheduled in onEnable.
 */
package dev.belrirex.performancex.sponge.modules;

import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.sponge.SpongeAbstractModule;
import dev.belrirex.performancex.sponge.SpongeConfig;
import dev.belrirex.performancex.sponge.SpongeScheduler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.spongepowered.api.Sponge;
import org.spongepowered.api.entity.Entity;
import org.spongepowered.api.entity.EntityType;
import org.spongepowered.api.registry.RegistryTypes;
import org.spongepowered.api.world.server.ServerWorld;

/**
 * Sponge anti-lag-machine module.
 *
 * <p>Periodically scans all entities in every world and removes excess entities of the
 * same type per chunk. Lag-aware: when TPS drops below the threshold the per-chunk caps
 * are halved.
 */
public final class SpongeAntiLagMachineModule extends SpongeAbstractModule {

    /**
     * Applies to every entity type except minecraft:falling_block and minecraft:tnt, which use the
     * two caps below.
     */
    private int maxSameTypePerChunk;
    private int maxFallingBlocksPerChunk;
    private int maxTntPerChunk;
    private boolean lagAware;
    private double lagTpsThreshold;
    private boolean logDetections;
    private int sweepIntervalTicks;
    private List<String> disabledWorlds;

    private final SpongePerformanceMonitorModule monitor;

    /**
     * Counts chunk-and-type groups found over their cap, not removed entities: removing 10 zombies
     * from one chunk adds 1.
     */
    private volatile int totalDetections;
    /**
     * Starts as NOOP so onDisable can cancel it without a null check.
     */
    private TaskHandle sweepTask = TaskHandle.NOOP;

    public SpongeAntiLagMachineModule(SpongeScheduler scheduler, SpongeConfig config,
                                       SpongePerformanceMonitorModule monitor) {
        super(scheduler, config);
        this.monitor = monitor;
    }

    @Override public String id() { return "anti-lag-machine"; }
    @Override public String displayName() { return "Anti-Lag Machine (Sponge)"; }

    @Override
    protected void onEnable() {
        SpongeConfig cfg = moduleConfig();
        maxSameTypePerChunk    = cfg.getInt("max_same_type_per_chunk", 50);
        maxFallingBlocksPerChunk = cfg.getInt("max_falling_blocks_per_chunk", 30);
        maxTntPerChunk         = cfg.getInt("max_tnt_per_chunk", 10);
        lagAware               = cfg.getBoolean("lag_aware", true);
        lagTpsThreshold        = cfg.getDouble("lag_tps_threshold", 15.0);
        logDetections          = cfg.getBoolean("log_detections", true);
        // Clamped to at least 20 ticks, so a configured 5 still sweeps every 20; the value is both
        // the first delay and the period.
        sweepIntervalTicks     = Math.max(20, cfg.getInt("sweep_interval_ticks", 100));
        disabledWorlds         = cfg.getStringList("disabled_worlds");

        sweepTask = scheduler.repeatGlobal(sweepIntervalTicks, sweepIntervalTicks, this::sweep);
    }

    @Override
    protected void onDisable() {
        sweepTask.cancel();
        sweepTask = TaskHandle.NOOP;
    }

    private void sweep() {
        boolean lagging = lagAware && monitor.isLagging(lagTpsThreshold);
        // Halving uses integer division: caps of 50, 30 and 10 become 25, 15 and 5, and a cap of 1
        // becomes 0, which removes every entity of that type in the chunk.
        int effectiveSameType = lagging ? maxSameTypePerChunk / 2 : maxSameTypePerChunk;
        int effectiveFalling  = lagging ? maxFallingBlocksPerChunk / 2 : maxFallingBlocksPerChunk;
        int effectiveTnt      = lagging ? maxTntPerChunk / 2 : maxTntPerChunk;

        for (ServerWorld world : Sponge.server().worldManager().worlds()) {
            if (disabledWorlds.contains(world.key().asString())) continue;
            sweepWorld(world, effectiveSameType, effectiveFalling, effectiveTnt);
        }
    }

    private void sweepWorld(ServerWorld world, int sameTypeCap, int fallingCap, int tntCap) {
        // Group entities by chunk key + entity type
        Map<Long, Map<EntityType<?>, List<Entity>>> chunkMap = new HashMap<>();
        for (Entity entity : world.entities()) {
            // An arithmetic shift by 4 floors block coordinates to chunk coordinates, so block -1
            // maps to chunk -1 and block 17 to chunk 1.
            int cx = entity.serverLocation().blockX() >> 4;
            int cz = entity.serverLocation().blockZ() >> 4;
            // Packs cx into the low 32 bits and cz into the high 32 bits; masking cx stops its
            // sign from filling the high half, so chunks (-1, 0) and (0, -1) get distinct keys.
            long key = ((long) cx & 0xFFFFFFFFL) | (((long) cz & 0xFFFFFFFFL) << 32);
            chunkMap.computeIfAbsent(key, k -> new HashMap<>())
                    .computeIfAbsent(entity.type(), k -> new ArrayList<>())
                    .add(entity);
        }

        for (Map.Entry<Long, Map<EntityType<?>, List<Entity>>> chunkEntry : chunkMap.entrySet()) {
            long chunkKey = chunkEntry.getKey();
            for (Map.Entry<EntityType<?>, List<Entity>> typeEntry : chunkEntry.getValue().entrySet()) {
                EntityType<?> type = typeEntry.getKey();
                List<Entity> entities = typeEntry.getValue();

                String typeKey = type.key(RegistryTypes.ENTITY_TYPE).asString();
                int cap;
                if ("minecraft:falling_block".equals(typeKey))  cap = fallingCap;
                else if ("minecraft:tnt".equals(typeKey))       cap = tntCap;
                else                                             cap = sameTypeCap;

                if (entities.size() <= cap) continue;

                int excess = entities.size() - cap;
                // Removes the entities met first in world.entities() order and keeps the last cap
                // entries; with 60 zombies and a cap of 50, the first 10 go.
                for (int i = 0; i < excess; i++) {
                    entities.get(i).remove();
                }
                totalDetections++;

                if (logDetections) {
                    // Casting the masked halves back to int restores negative coordinates, so a
                    // low half of 0xFFFFFFFF logs as -1.
                    int cx = (int) (chunkKey & 0xFFFFFFFFL);
                    int cz = (int) ((chunkKey >> 32) & 0xFFFFFFFFL);
                    LOGGER.warning("[AntiLagMachine] Removed " + excess + "x " + typeKey
                            + " in chunk " + cx + "," + cz + " in " + world.key().asString());
                }
            }
        }
    }

    public int totalDetections() { return totalDetections; }
}
