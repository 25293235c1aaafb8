/*
 * A repeating global task walks every level each interval, records the IDs of live entities, and
 * gathers mobs that were absent from the previous sweep and pass the category and exemption
 * filters. The task is scheduled in onEnable only after Entity.getId has been resolved
 * reflectively. The monitor's one-minute TPS picks a discard probability, and each candidate is
 * discarded independently at that probability. The ID set built during a sweep replaces knownIds
 * at its end, so a mob can be a candidate only in a sweep where its ID was missing from the
 * previous one.
 */
package dev.belrirex.performancex.fabric.modules;

import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.fabric.FabricAbstractModule;
import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.FabricMinecraft;
import dev.belrirex.performancex.fabric.FabricScheduler;
import dev.belrirex.performancex.fabric.FabricServerHolder;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Removes mobs with no custom name when the server is under TPS pressure.
 * <p>
 * Every {@code check_interval_ticks} the module scans all levels to:
 * <ol>
 *   <li>Prune stale entity IDs from {@link #knownIds} (despawned/died).</li>
 *   <li>Collect new mobs that are candidates for culling (no name, not leashed,
 *       not in a disabled dimension, relevant to a throttle_* config flag).</li>
 *   <li>If TPS is low enough, discard a random subset of the new candidates —
 *       only ever mobs not seen in the previous sweep.</li>
 * </ol>
 * Uses entity IDs (read reflectively via {@code Entity.getId()}) for
 * record-keeping, falling back to the identity hash code when the lookup
 * is unavailable.
 */
public final class FabricSpawnTickOptimizerModule extends FabricAbstractModule {

    private final FabricPerformanceMonitorModule monitor;
    private int checkIntervalTicks;
    private boolean throttleMonsters;
    private boolean throttleAnimals;
    private boolean throttleAmbient;
    private List<String> disabledDimensions;

    /**
     * IDs seen alive in the previous sweep. It is replaced wholesale at the end of each sweep
     * rather than mutated, and onDisable empties it, so after a re-enable every existing mob
     * counts as new on the first sweep.
     */
    private Set<Integer> knownIds = new HashSet<>();
    private boolean reflectionReady = false;

    private TaskHandle sweepTask = TaskHandle.NOOP;

    public FabricSpawnTickOptimizerModule(final FabricScheduler scheduler,
                                          final FabricConfig serverConfig,
                                          final FabricPerformanceMonitorModule monitor) {
        super(scheduler, serverConfig);
        this.monitor = monitor;
    }

    @Override
    public String id() { return "spawn-tick-optimizer"; }

    @Override
    public String displayName() { return "Spawn Tick Optimizer (Fabric)"; }

    @Override
    protected void onEnable() {
        final FabricConfig cfg = moduleConfig();
        // Clamped to at least 1 so a zero or negative setting still gives a valid repeat period.
        // The default is 40 ticks.
        this.checkIntervalTicks = Math.max(1, cfg.getInt("check_interval_ticks", 40));
        this.throttleMonsters   = cfg.getBoolean("throttle_monsters",  true);
        this.throttleAnimals    = cfg.getBoolean("throttle_animals",   true);
        this.throttleAmbient    = cfg.getBoolean("throttle_ambient",   true);
        // Matched in sweep against the strings returned by FabricMinecraft.getDimensionId.
        this.disabledDimensions = cfg.getStringList("disabled_dimensions");

        // If getId cannot be found the method returns before scheduling, so reflectionReady stays
        // false and no sweep ever runs.
        try {
            final Class<?> entityCls = Class.forName("net.minecraft.world.entity.Entity");
            this.getId = entityCls.getMethod("getId");
            this.reflectionReady = true;
        } catch (final Throwable t) {
            LOGGER.warning("[spawn-tick-optimizer] Reflection init failed: " + t.getMessage());
            return;
        }

        // The first run waits one full interval, and the task then repeats every interval.
        sweepTask = scheduler.repeatGlobal(checkIntervalTicks, checkIntervalTicks, this::sweep);
    }

    @Override
    protected void onDisable() {
        sweepTask.cancel(); sweepTask = TaskHandle.NOOP;
        knownIds.clear();
    }

    // ------------------------------------------------------------------------
    // Sweep
    // ------------------------------------------------------------------------

    private void sweep() {
        if (!reflectionReady) return;

        final double tps = monitor.tps1m();
        // Computed before the scan so that, when TPS is healthy, the per-entity filters below are
        // skipped entirely.
        final double skipFraction = skipFraction(tps);

        final Object server = FabricServerHolder.get();
        if (server == null) return;

        final Set<Integer> newKnownIds = new HashSet<>();
        final List<Object> candidates = new ArrayList<>();

        for (final Object level : FabricMinecraft.getAllLevels(server)) {
            // Entities in a disabled dimension are still recorded in the new ID set but are never
            // considered as candidates.
            if (disabledDimensions.contains(FabricMinecraft.getDimensionId(level))) {
                for (final Object e : FabricMinecraft.getAllEntities(level)) {
                    if (FabricMinecraft.isRemoved(e)) continue;
                    newKnownIds.add(entityId(e));
                }
                continue;
            }

            for (final Object entity : FabricMinecraft.getAllEntities(level)) {
                if (FabricMinecraft.isRemoved(entity)) continue;
                final int id = entityId(entity);
                newKnownIds.add(id);

                // With no pressure the loop only records IDs. A mob first seen here becomes known
                // and will not be a candidate in later sweeps, even if TPS drops.
                if (skipFraction <= 0.0) continue;
                if (!FabricMinecraft.isMob(entity))   continue;
                if (FabricMinecraft.isPlayer(entity)) continue;
                // Only mobs whose ID was absent from the previous sweep's set can qualify.
                if (knownIds.contains(id)) continue;

                final String cat = FabricMinecraft.getMobCategory(entity);
                // MONSTER is governed by throttle_monsters, the three creature categories by
                // throttle_animals, and the two ambient categories by throttle_ambient. Any other
                // category never qualifies.
                final boolean relevant =
                        (throttleMonsters && "MONSTER".equals(cat))
                        || (throttleAnimals && ("CREATURE".equals(cat)
                                               || "WATER_CREATURE".equals(cat)
                                               || "UNDERGROUND_WATER_CREATURE".equals(cat)))
                        || (throttleAmbient && ("AMBIENT".equals(cat)
                                               || "WATER_AMBIENT".equals(cat)));
                if (!relevant) continue;

                // Named, leashed, riding, ridden, tamed and villager mobs are exempt regardless of
                // category.
                if (FabricMinecraft.hasCustomName(entity)) continue;
                if (FabricMinecraft.isLeashed(entity))     continue;
                if (FabricMinecraft.isPassenger(entity))   continue;
                if (!FabricMinecraft.getPassengers(entity).isEmpty()) continue;
                if (FabricMinecraft.isTamed(entity))       continue;
                if (FabricMinecraft.isVillager(entity))    continue;

                candidates.add(entity);
            }
        }

        // Skip cleanup if not under pressure
        if (skipFraction > 0.0) {
            for (final Object mob : candidates) {
                // Each candidate is rolled independently. For example, at TPS 12 the fraction is
                // 0.50, so about half of 10 candidates are discarded, and the exact count varies
                // per sweep.
                if (ThreadLocalRandom.current().nextDouble() < skipFraction) {
                    FabricMinecraft.discard(mob);
                    // The discarded mob's ID is dropped so it does not carry into the next sweep's
                    // set.
                    newKnownIds.remove(entityId(mob));
                }
            }
        }

        knownIds = newKnownIds;
    }

    private int entityId(final Object entity) {
        // Identity hash codes are not stable entity IDs, so this fallback only approximates the
        // record-keeping.
        if (getId == null) return System.identityHashCode(entity);
        try { return (Integer) getId.invoke(entity); }
        catch (final Throwable t) { return System.identityHashCode(entity); }
    }

    /**
     * Uses strict less-than comparisons: TPS 18.0 gives 0.0, 17.9 gives 0.25, 14.9 gives 0.50 and
     * 9.9 gives 0.80.
     */
    private static double skipFraction(final double tps) {
        if (tps < 10.0) return 0.80;
        if (tps < 15.0) return 0.50;
        if (tps < 18.0) return 0.25;
        return 0.0;
    }

    // ------------------------------------------------------------------------
    // Reflection handles
    // ------------------------------------------------------------------------

    private Method getId;
}
