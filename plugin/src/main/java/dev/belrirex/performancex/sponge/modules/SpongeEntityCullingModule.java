/*
 * While the monitor reports lag below the configured TPS, removes unnamed, non-player Agent
 * entities that are far from every player. Each world that is not disabled is handled, and a world
 * loses only as many entities as its count exceeds the cap. A repeating global task runs sweep.
 * cullWorld makes one pass for player positions and a second to count entities and pick
 * candidates, and isFarFromAll decides the distance. onDisable cancels the task and restores the
 * no-op handle.
 */
package dev.belrirex.performancex.sponge.modules;

import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.sponge.SpongeAbstractModule;
import dev.belrirex.performancex.sponge.SpongeConfig;
import dev.belrirex.performancex.sponge.SpongeScheduler;

import java.util.ArrayList;
import java.util.List;

import org.spongepowered.api.Sponge;
import org.spongepowered.api.entity.Entity;
import org.spongepowered.api.entity.living.Agent;
import org.spongepowered.api.entity.living.player.Player;
import org.spongepowered.api.world.server.ServerWorld;
import org.spongepowered.math.vector.Vector3d;

/**
 * {@code sponge:entity-culling} - When the server is lagging, removes distant
 * non-named {@link Agent} entities so they stop ticking.
 */
public final class SpongeEntityCullingModule extends SpongeAbstractModule {

    private final SpongePerformanceMonitorModule monitor;

    private int cullDistanceBlocks;
    private int maxEntitiesPerWorld;
    private int sweepIntervalTicks;
    private double lagTpsThreshold;
    private List<String> disabledWorlds;
    private TaskHandle sweepTask = TaskHandle.NOOP;

    public SpongeEntityCullingModule(SpongeScheduler scheduler, SpongeConfig config,
                                     SpongePerformanceMonitorModule monitor) {
        super(scheduler, config);
        this.monitor = monitor;
    }

    @Override public String id() { return "entity-culling"; }
    @Override public String displayName() { return "Entity Culling (Sponge)"; }

    @Override
    protected void onEnable() {
        SpongeConfig cfg = moduleConfig();
        this.cullDistanceBlocks = cfg.getInt("cull_distance_blocks", 64);
        this.maxEntitiesPerWorld = cfg.getInt("max_entities_per_world", 500);
        // Read from check_interval_ticks and used as both the first delay and the period of the
        // sweep.
        this.sweepIntervalTicks = cfg.getInt("check_interval_ticks", 200);
        this.lagTpsThreshold = cfg.getDouble("lag_tps_threshold", 16.0);
        this.disabledWorlds = cfg.getStringList("disabled_worlds");

        this.sweepTask = scheduler.repeatGlobal(sweepIntervalTicks, sweepIntervalTicks, this::sweep);
    }

    @Override
    protected void onDisable() {
        sweepTask.cancel();
        sweepTask = TaskHandle.NOOP;
    }

    private void sweep() {
        // With no lag nothing is culled, however crowded a world is.
        if (!monitor.isLagging(lagTpsThreshold)) return;
        for (ServerWorld world : Sponge.server().worldManager().worlds()) {
            if (disabledWorlds.contains(world.key().asString())) continue;
            cullWorld(world);
        }
    }

    private void cullWorld(ServerWorld world) {
        List<Vector3d> playerPositions = new ArrayList<>();
        // Player positions are gathered first so the second pass can test each entity against
        // every player.
        for (Entity entity : world.entities()) {
            if (entity instanceof Player) {
                playerPositions.add(entity.serverLocation().position());
            }
        }

        List<Entity> candidates = new ArrayList<>();
        int total = 0;
        for (Entity entity : world.entities()) {
            if (entity instanceof Player) continue;
            if (!(entity instanceof Agent)) continue;
            if (entity.customName().isPresent()) continue;
            // total counts every eligible entity, near or far, while only far ones become
            // candidates, so the overflow is judged on the whole population but paid only from
            // distant entities.
            total++;
            Vector3d pos = entity.serverLocation().position();
            if (isFarFromAll(pos, playerPositions)) {
                candidates.add(entity);
            }
        }

        if (total <= maxEntitiesPerWorld) return;

        // Example: 520 eligible entities with a cap of 500 give an excess of 20, so at most the
        // first 20 candidates in iteration order are removed, or fewer if fewer are far away.
        int excess = total - maxEntitiesPerWorld;
        int removed = 0;
        for (Entity e : candidates) {
            if (removed >= excess) break;
            e.remove();
            removed++;
        }
        if (removed > 0) {
            LOGGER.info("[entity-culling] Culled " + removed + " distant entities.");
        }
    }

    private boolean isFarFromAll(Vector3d pos, List<Vector3d> players) {
        // With no players in the world, every entity counts as far.
        if (players.isEmpty()) return true;
        // Only horizontal distance is compared, and it is squared so no square root is needed. At
        // 64 blocks r2 is 4096, and an offset of 50 by 40 gives 4100, so that entity counts as
        // far; height is ignored.
        double r2 = (double) cullDistanceBlocks * cullDistanceBlocks;
        for (Vector3d p : players) {
            double dx = pos.x() - p.x();
            double dz = pos.z() - p.z();
            if ((dx * dx + dz * dz) <= r2) return false;
        }
        return true;
    }
}
