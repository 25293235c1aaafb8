/*
 * Refuses new projectile spawns in a dimension, or from a player, once a count of existing
 * projectiles has reached a cap. The counts do not change as projectiles spawn. A repeating sweep
 * recounts projectiles in every level that is not excluded, may discard arrows that have stopped
 * moving and are old enough, replaces both count maps with its totals and sets the cap multiplier
 * from the monitor's lag state. onEntityJoin compares those sweep totals with caps scaled by that
 * multiplier, so the limits change only as often as the sweep runs.
 */
package dev.belrirex.performancex.forge.legacy.modules;

import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.forge.legacy.LegacyForgeAbstractModule;
import dev.belrirex.performancex.forge.legacy.LegacyForgeConfig;
import dev.belrirex.performancex.forge.legacy.LegacyForgeScheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

public final class LegacyForgeProjectileLimiterModule extends LegacyForgeAbstractModule {

    private int maxPerPlayer;
    private int maxPerWorld;
    private boolean cleanupStuckArrows;
    private int stuckArrowAgeTicks;
    private boolean lagAware;
    private double lagTpsThreshold;
    private double lagCapMultiplier;
    private long sweepIntervalTicks;
    private List<String> disabledWorlds;

    private final LegacyForgePerformanceMonitorModule monitor;
    /**
     * Maps dimension id to the projectile count from the last sweep; a dimension with no
     * projectiles is absent rather than zero.
     */
    private final ConcurrentHashMap<String, Integer> worldCounts = new ConcurrentHashMap<>();
    /**
     * Maps player UUID to the number of projectiles that player owned at the last sweep.
     */
    private final ConcurrentHashMap<UUID, Integer> playerCounts = new ConcurrentHashMap<>();
    /**
     * The sweep writes this value and join events read it; it stays 1.0 whenever lag awareness is
     * off.
     */
    private volatile double activeMultiplier = 1.0;
    private TaskHandle sweepTask = TaskHandle.NOOP;

    public LegacyForgeProjectileLimiterModule(LegacyForgeScheduler scheduler,
                                              LegacyForgeConfig config,
                                              LegacyForgePerformanceMonitorModule monitor) {
        super(scheduler, config);
        this.monitor = monitor;
    }

    @Override
    public String id() { return "projectile-limiter"; }

    @Override
    public String displayName() { return "Projectile Limiter (Forge Legacy)"; }

    @Override
    protected void onEnable() {
        LegacyForgeConfig cfg = config.moduleConfig("projectile-limiter");
        maxPerPlayer          = cfg.getInt("max_per_player", 20);
        maxPerWorld           = cfg.getInt("max_per_world", 500);
        cleanupStuckArrows    = cfg.getBoolean("cleanup_stuck_arrows.enabled", true);
        stuckArrowAgeTicks    = cfg.getInt("cleanup_stuck_arrows.age_ticks", 200);
        lagAware             = cfg.getBoolean("lag_aware.enabled", true);
        lagTpsThreshold      = cfg.getDouble("lag_aware.tps_threshold", 16.0);
        lagCapMultiplier     = cfg.getDouble("lag_aware.cap_multiplier", 0.5);
        sweepIntervalTicks   = cfg.getInt("sweep_interval_ticks", 100);
        disabledWorlds       = cfg.getStringList("disabled_worlds");
        MinecraftForge.EVENT_BUS.register(this);
        sweepTask = scheduler.repeatGlobal(sweepIntervalTicks, sweepIntervalTicks, this::runSweep);
    }

    @Override
    protected void onDisable() {
        sweepTask.cancel();
        sweepTask = TaskHandle.NOOP;
        worldCounts.clear();
        playerCounts.clear();
        // Reset so that a later enable starts from the uncapped multiplier.
        activeMultiplier = 1.0;
        MinecraftForge.EVENT_BUS.unregister(this);
    }

    @SubscribeEvent
    public void onEntityJoin(EntityJoinLevelEvent event) {
        if (!isEnabled()) return;
        // Projectiles loaded from saved chunks are not new spawns and are never cancelled.
        if (event.loadedFromDisk()) return;
        if (!(event.getEntity() instanceof Projectile)) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;

        String worldId = getDimensionId(level);
        if (disabledWorlds.contains(worldId)) return;

        // Read once so that both caps in this event use the same value.
        double multiplier = activeMultiplier;

        // A cap of zero or less turns the per-world check off.
        if (maxPerWorld > 0) {
            // With a limit of 500 and a lag multiplier of 0.5 the cap is 250; the floor of 1 keeps
            // a tiny product from becoming 0.
            int cap = Math.max(1, (int) (maxPerWorld * multiplier));
            Integer count = worldCounts.get(worldId);
            // A dimension missing from the sweep totals is never capped, and merely reaching the
            // cap, without passing it, already cancels.
            if (count != null && count >= cap) {
                event.setCanceled(true);
                return;
            }
        }

        if (maxPerPlayer > 0) {
            Projectile projectile = (Projectile) event.getEntity();
            Entity owner = projectile.getOwner();
            // Projectiles with no owner or a non-player owner are subject only to the per-world
            // cap.
            if (owner instanceof ServerPlayer) {
                int cap = Math.max(1, (int) (maxPerPlayer * multiplier));
                Integer count = playerCounts.get(entityGetUUID(owner));
                if (count != null && count >= cap) {
                    event.setCanceled(true);
                    return;
                }
            }
        }
    }

    private void runSweep() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // With no server there are no levels to count, so the old totals and multiplier are kept.
        if (server == null) return;

        // Totals are built in fresh maps and replace the live ones only after every level has been
        // counted.
        ConcurrentHashMap<String, Integer> newWorldCounts = new ConcurrentHashMap<>();
        ConcurrentHashMap<UUID, Integer> newPlayerCounts = new ConcurrentHashMap<>();

        for (ServerLevel level : getAllLevels(server)) {
            String worldId = getDimensionId(level);
            if (disabledWorlds.contains(worldId)) continue;

            int worldTotal = 0;
            // Entities are copied first, so discarding arrows inside the loop does not change the
            // collection being iterated.
            List<Entity> snapshot = new ArrayList<>();
            getLevelEntities(level).forEach(snapshot::add);
            for (Entity entity : snapshot) {
                if (!(entity instanceof Projectile)) continue;
                worldTotal++;

                Entity owner = ((Projectile) entity).getOwner();
                if (owner instanceof ServerPlayer) {
                    UUID uid = entityGetUUID(owner);
                    newPlayerCounts.merge(uid, 1, Integer::sum);
                }

                // An arrow removed here is taken back out of this sweep's totals.
                if (cleanupStuckArrows && entity instanceof AbstractArrow arrow) {
                    // A squared speed under 0.0001 means a speed under 0.01 blocks per tick; with
                    // the default age of 200 ticks, the arrow must also have existed that long.
                    if (entityGetDeltaMovementLengthSqr(arrow) < 0.0001 && entityGetTickCount(arrow) >= stuckArrowAgeTicks) {
                        discardEntity(arrow);
                        worldTotal--;
                        if (owner instanceof ServerPlayer) {
                            newPlayerCounts.merge(entityGetUUID(owner), -1, Integer::sum);
                        }
                    }
                }
            }
            // Dimensions whose total ends at zero are left out, and the join check treats them as
            // uncapped.
            if (worldTotal > 0) {
                newWorldCounts.put(worldId, worldTotal);
            }
        }

        worldCounts.clear();
        worldCounts.putAll(newWorldCounts);
        playerCounts.clear();
        playerCounts.putAll(newPlayerCounts);

        if (lagAware) {
            // With the default multiplier of 0.5, lagging halves every cap until a later sweep
            // sees TPS at or above the threshold.
            activeMultiplier = monitor.isLagging(lagTpsThreshold) ? lagCapMultiplier : 1.0;
        }
    }
}
