/*
 * Keeps each world's villager count under a configured cap and turns off villager AI when no
 * player is close. The close radius shrinks while the performance monitor reports lag. onEnable
 * loads the settings, registers for breeding events and schedules sweep to repeat. Each sweep
 * stores a villager count per world in worldCounts, and onBreeding reads those counts to cancel
 * births in a world that is at its cap. frozenVillagers records which villagers this module froze,
 * so that later sweeps and onDisable give AI back only to those villagers.
 */
package dev.belrirex.performancex.forge.legacy.modules;

import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.forge.legacy.LegacyForgeAbstractModule;
import dev.belrirex.performancex.forge.legacy.LegacyForgeConfig;
import dev.belrirex.performancex.forge.legacy.LegacyForgeScheduler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.BabyEntitySpawnEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Villager optimizer for Forge.
 *
 * <p>Caps villagers per world, disables villager AI away from players and
 * limits breeding once a world is at its cap.
 */
public final class LegacyForgeVillagerOptimizerModule extends LegacyForgeAbstractModule {

    /**
     * Zero or a negative value turns off both trimming and the breeding cap, because both checks
     * require maxPerWorld > 0.
     */
    private int     maxPerWorld;
    /**
     * The radius is measured in three dimensions (x, y and z) and is compared in squared form
     * during the sweep.
     */
    private int     noAiRadius;
    private boolean lagAware;
    private double  lagTpsThreshold;
    /**
     * This radius replaces noAiRadius only when lagAware is on and
     * monitor.isLagging(lagTpsThreshold) returns true.
     */
    private int     lagNoAiRadius;
    private boolean limitBreeding;
    /**
     * The same value is used as the first delay and as the repeat period. The default of 100 ticks
     * is about 5 s at 20 TPS.
     */
    private long    sweepIntervalTicks;
    /**
     * These entries are matched against dimension ids. A listed world is not counted, trimmed,
     * AI-toggled or breeding-limited.
     */
    private List<String> disabledWorlds;

    private final LegacyForgePerformanceMonitorModule monitor;

    /**
     * It starts as NOOP, so onDisable can call cancel without a null check.
     */
    private TaskHandle sweepTask = TaskHandle.NOOP;

    /** world-id → current villager count (updated each sweep) */
    private final ConcurrentHashMap<String, Integer> worldCounts = new ConcurrentHashMap<>();
    /** UUIDs of the villagers whose AI this module turned off and has not yet given back. */
    private final Set<UUID> frozenVillagers = new HashSet<>();

    public LegacyForgeVillagerOptimizerModule(LegacyForgeScheduler scheduler,
                                               LegacyForgeConfig config,
                                               LegacyForgePerformanceMonitorModule monitor) {
        super(scheduler, config);
        this.monitor = monitor;
    }

    @Override public String id()          { return "villager-optimizer"; }
    @Override public String displayName() { return "Villager Optimizer (Forge Legacy)"; }

    @Override
    protected void onEnable() {
        LegacyForgeConfig cfg = config.moduleConfig("villager-optimizer");
        maxPerWorld        = cfg.getInt("max_per_world", 100);
        noAiRadius         = cfg.getInt("no_ai_radius", 48);
        lagAware           = cfg.getBoolean("lag_aware.enabled", true);
        lagTpsThreshold    = cfg.getDouble("lag_aware.tps_threshold", 16.0);
        lagNoAiRadius      = cfg.getInt("lag_aware.no_ai_radius", 24);
        limitBreeding      = cfg.getBoolean("limit_breeding", true);
        sweepIntervalTicks = cfg.getInt("sweep_interval_ticks", 100);  // ~5 s
        disabledWorlds     = cfg.getStringList("disabled_worlds");

        MinecraftForge.EVENT_BUS.register(this);
        sweepTask = scheduler.repeatGlobal(sweepIntervalTicks, sweepIntervalTicks, this::sweep);
    }

    @Override
    protected void onDisable() {
        // Cancelling first stops new sweeps. Clearing worldCounts means breeding is not limited
        // after a re-enable until the first sweep runs again.
        sweepTask.cancel();
        sweepTask = TaskHandle.NOOP;
        worldCounts.clear();

        MinecraftForge.EVENT_BUS.unregister(this);

        // Restore AI for all villagers we may have disabled
        var server = ServerLifecycleHooks.getCurrentServer();
        // With no running server nothing is restored, and the UUIDs stay in frozenVillagers.
        if (server != null) {
            for (var level : getAllLevels(server)) {
                for (Entity e : getLevelEntities(level)) {
                    // Only villagers whose no-AI flag this module set are switched back on.
                    if (e instanceof Villager v && frozenVillagers.remove(entityGetUUID(v))) v.setNoAi(false);
                }
            }
        }
    }

    // ------------------------------------------------------------------ //
    // Periodic sweep
    // ------------------------------------------------------------------ //

    private void sweep() {
        var server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;

        // The radius is chosen once per sweep, so every world in one pass uses the same radius.
        int activeRadius = (lagAware && monitor.isLagging(lagTpsThreshold))
                ? lagNoAiRadius : noAiRadius;

        for (var level : getAllLevels(server)) {
            String worldId = getDimensionId(level);
            if (disabledWorlds.contains(worldId)) continue;

            // Collect all villagers in this level
            List<Villager> villagers = new ArrayList<>();
            for (Entity e : getLevelEntities(level)) {
                if (e instanceof Villager v) villagers.add(v);
            }

            // The count is stored before trimming, so it includes villagers about to be removed.
            // For example, 130 villagers with a cap of 100 stores 130, and breeding stays blocked
            // until a later sweep counts fewer.
            worldCounts.put(worldId, villagers.size());

            // Trim excess villagers (lowest tick count first)
            if (maxPerWorld > 0 && villagers.size() > maxPerWorld) {
                // The sort is ascending by tick count, so the villagers with the fewest ticks are
                // discarded first. For example, 105 villagers with a cap of 100 removes the five
                // lowest.
                villagers.sort(Comparator.comparingInt(v -> entityGetTickCount(v)));
                int toRemove = villagers.size() - maxPerWorld;
                for (int i = 0; i < toRemove; i++) {
                    Villager v = villagers.get(i);
                    if (v.isAlive()) discardEntity(v);
                }
            }

            // AI toggle based on distance to nearest player
            List<ServerPlayer> players = getLevelPlayers(level);
            // Comparing squared distances avoids a square root. A radius of 48 gives 2304.
            int radiusSq = activeRadius * activeRadius;

            for (Villager v : villagers) {
                // This skips villagers discarded by the trim above.
                if (!v.isAlive()) continue;
                boolean nearPlayer = false;
                if (!players.isEmpty()) {
                    double vx = getEntityX(v), vy = getEntityY(v), vz = getEntityZ(v);
                    for (ServerPlayer p : players) {
                        double dx = getEntityX(p) - vx;
                        double dy = getEntityY(p) - vy;
                        double dz = getEntityZ(p) - vz;
                        if (dx * dx + dy * dy + dz * dz <= radiusSq) {
                            nearPlayer = true;
                            break;
                        }
                    }
                }
                boolean shouldHaveAi = nearPlayer;
                // setNoAi is only called on a change, and AI is given back only where this module
                // took it. With no players in the level, every villager loses AI.
                if (shouldHaveAi) { if (frozenVillagers.remove(entityGetUUID(v))) v.setNoAi(false); }
                else if (!v.isNoAi()) { v.setNoAi(true); frozenVillagers.add(entityGetUUID(v)); }
            }
        }
    }

    // ------------------------------------------------------------------ //
    // Breeding limiter
    // ------------------------------------------------------------------ //

    @SubscribeEvent
    public void onBreeding(BabyEntitySpawnEvent event) {
        if (!isEnabled() || !limitBreeding) return;
        if (!(event.getParentA() instanceof Villager)) return;

        var parentLevel = entityGetLevel(event.getParentA());
        if (!(parentLevel instanceof ServerLevel level)) return;
        String worldId = getDimensionId(level);
        if (disabledWorlds.contains(worldId)) return;

        if (maxPerWorld > 0) {
            Integer count = worldCounts.get(worldId);
            // A null count means the world has not been swept yet, so breeding is allowed. With a
            // cap of 100, a count of exactly 100 already cancels the birth.
            if (count != null && count >= maxPerWorld) {
                event.setCanceled(true);
            }
        }
    }
}
