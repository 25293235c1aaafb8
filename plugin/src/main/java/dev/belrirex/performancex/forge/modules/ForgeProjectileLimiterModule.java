/*
 * Limits projectile spawns per dimension and per owning player, using counts gathered by a
 * periodic sweep rather than tracking each spawn. runSweep walks every level that is not disabled,
 * tallies projectiles by world and by ServerPlayer owner, and discards stuck arrows. It then
 * replaces worldCounts and playerCounts and refreshes activeMultiplier from the performance
 * monitor. ProjectileHandler reads those maps and the multiplier on each EntityJoinLevelEvent, and
 * cancels the join once a count has reached its scaled cap. Joins never increment the maps, so
 * caps are always checked against the last sweep's totals.
 */
package dev.belrirex.performancex.forge.modules;

import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.forge.ForgeAbstractModule;
import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.ForgeScheduler;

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
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class ForgeProjectileLimiterModule extends ForgeAbstractModule {

    private int maxPerPlayer;
    private int maxPerWorld;
    private boolean cleanupStuckArrows;
    private int stuckArrowAgeTicks;
    private boolean lagAware;
    private double lagTpsThreshold;
    private double lagCapMultiplier;
    private long sweepIntervalTicks;
    private List<String> disabledWorlds;

    private final ForgePerformanceMonitorModule monitor;
    private final ConcurrentHashMap<String, Integer> worldCounts = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<UUID, Integer> playerCounts = new ConcurrentHashMap<>();
    /**
     * Written only by runSweep and onDisable and read by the handler. It stays at 1.0 when lag
     * awareness is off, because runSweep then never assigns it.
     */
    private volatile double activeMultiplier = 1.0;
    private TaskHandle sweepTask = TaskHandle.NOOP;

    private ProjectileHandler handler;

    public ForgeProjectileLimiterModule(ForgeScheduler scheduler, ForgeConfig config,
                                        ForgePerformanceMonitorModule monitor) {
        super(scheduler, config);
        this.monitor = monitor;
    }

    @Override public String id() { return "projectile-limiter"; }
    @Override public String displayName() { return "Projectile Limiter (Forge)"; }

    @Override
    protected void onEnable() {
        var cfg = config.moduleConfig(id());
        maxPerPlayer = cfg.getInt("max_per_player", 20);
        maxPerWorld = cfg.getInt("max_per_world", 500);
        cleanupStuckArrows = cfg.getBoolean("cleanup_stuck_arrows.enabled", true);
        stuckArrowAgeTicks = cfg.getInt("cleanup_stuck_arrows.age_ticks", 200);
        lagAware = cfg.getBoolean("lag_aware.enabled", true);
        lagTpsThreshold = cfg.getDouble("lag_aware.tps_threshold", 16.0);
        lagCapMultiplier = cfg.getDouble("lag_aware.cap_multiplier", 0.5);
        sweepIntervalTicks = cfg.getInt("sweep_interval_ticks", 100);
        disabledWorlds = cfg.getStringList("disabled_worlds");

        handler = new ProjectileHandler();
        NeoForge.EVENT_BUS.register(handler);

        // The maps start empty, so no projectile is cancelled until the first sweep runs after
        // sweepIntervalTicks (100 by default).
        sweepTask = scheduler.repeatGlobal(sweepIntervalTicks, sweepIntervalTicks, this::runSweep);
    }

    @Override
    protected void onDisable() {
        sweepTask.cancel();
        sweepTask = TaskHandle.NOOP;
        worldCounts.clear();
        playerCounts.clear();
        activeMultiplier = 1.0;
        if (handler != null) {
            NeoForge.EVENT_BUS.unregister(handler);
            handler = null;
        }
    }

    private void runSweep() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;

        // Totals are built in fresh maps and copied over only after every level is scanned, so the
        // partial totals of an unfinished scan are never published.
        ConcurrentHashMap<String, Integer> newWorldCounts = new ConcurrentHashMap<>();
        ConcurrentHashMap<UUID, Integer> newPlayerCounts = new ConcurrentHashMap<>();

        for (ServerLevel level : server.getAllLevels()) {
            String worldId = level.dimension().location().toString();
            if (disabledWorlds.contains(worldId)) continue;

            int worldTotal = 0;
            // The entity view is copied first, so the loop walks a fixed list while
            // arrow.discard() below removes entities.
            List<Entity> snapshot = new ArrayList<>();
            level.getAllEntities().forEach(snapshot::add);
            for (Entity entity : snapshot) {
                if (!(entity instanceof Projectile)) continue;
                worldTotal++;

                Entity owner = ((Projectile) entity).getOwner();
                if (owner instanceof ServerPlayer) {
                    UUID uid = owner.getUUID();
                    newPlayerCounts.merge(uid, 1, Integer::sum);
                }

                // An arrow that has practically stopped moving and is old enough counts as stuck.
                if (cleanupStuckArrows && entity instanceof AbstractArrow arrow) {
                    // A squared speed under 0.0001 means less than 0.01 blocks per tick. With the
                    // default age of 200 ticks, the arrow must also have existed at least that
                    // long.
                    if (arrow.getDeltaMovement().lengthSqr() < 0.0001
                            && arrow.tickCount >= stuckArrowAgeTicks) {
                        arrow.discard();
                        // The discarded arrow was already counted above, so its world total and
                        // its owner's count each drop back by one.
                        worldTotal--;
                        if (owner instanceof ServerPlayer) {
                            newPlayerCounts.merge(owner.getUUID(), -1, Integer::sum);
                        }
                    }
                }
            }

            // Worlds with no projectiles get no entry, which the handler reads as null and never
            // caps.
            if (worldTotal > 0) {
                newWorldCounts.put(worldId, worldTotal);
            }
        }

        worldCounts.clear();
        worldCounts.putAll(newWorldCounts);
        playerCounts.clear();
        playerCounts.putAll(newPlayerCounts);

        if (lagAware) {
            // With the defaults of 16 TPS and 0.5, a lagging server halves both caps until a later
            // sweep sees it recover.
            activeMultiplier = monitor.isLagging(lagTpsThreshold) ? lagCapMultiplier : 1.0;
        }
    }

    private final class ProjectileHandler {
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public void onEntityJoin(EntityJoinLevelEvent event) {
            if (!isEnabled()) return;
            // Projectiles loaded from saved chunks are not new spawns and are never cancelled.
            if (event.loadedFromDisk()) return;
            if (!(event.getEntity() instanceof Projectile)) return;
            if (!(event.getLevel() instanceof ServerLevel)) return;

            ServerLevel level = (ServerLevel) event.getLevel();
            String worldId = level.dimension().location().toString();
            if (disabledWorlds.contains(worldId)) return;

            // Read once, so both checks use the same value even if a sweep changes it midway.
            double multiplier = activeMultiplier;

            if (maxPerWorld > 0) {
                // A configured cap of 0 or less switches the world check off. Otherwise the scaled
                // cap is floored at 1: 500 × 0.5 gives 250, while 1 × 0.5 truncates to 0 and is
                // raised to 1.
                int cap = Math.max(1, (int) (maxPerWorld * multiplier));
                Integer count = worldCounts.get(worldId);
                // The test is >= because the stored count already covers projectiles present in
                // the world: with a cap of 250 and 250 counted, the next spawn is cancelled.
                if (count != null && count >= cap) {
                    event.setCanceled(true);
                    return;
                }
            }

            if (maxPerPlayer > 0) {
                Projectile projectile = (Projectile) event.getEntity();
                Entity owner = projectile.getOwner();
                // Projectiles with no owner, or with an owner that is not a player, are limited
                // only by the world cap.
                if (owner instanceof ServerPlayer) {
                    int cap = Math.max(1, (int) (maxPerPlayer * multiplier));
                    Integer count = playerCounts.get(owner.getUUID());
                    if (count != null && count >= cap) {
                        event.setCanceled(true);
                    }
                }
            }
        }
    }
}
