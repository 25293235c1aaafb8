/*
 * Every sweep_interval_ticks (at least 20), goes through each enabled world's entities once,
 * collecting player positions and item frames. When the frames exceed max_per_world, it removes
 * frames that lie beyond the visibility radius of every player until the excess is gone. Frames
 * near any player are never removed, so a world can stay above the cap. With lag awareness on and
 * the monitor reporting lag, the lag radius is used instead, and its smaller default makes more
 * frames count as far away.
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
import org.spongepowered.api.entity.hanging.ItemFrame;
import org.spongepowered.api.entity.living.player.Player;
import org.spongepowered.api.world.server.ServerWorld;
import org.spongepowered.math.vector.Vector3d;

/**
 * Caps total item frames per world by removing far excess frames.
 */
public final class SpongeItemFrameOptimizerModule extends SpongeAbstractModule {

    private final SpongePerformanceMonitorModule monitor;
    private TaskHandle sweepTask = TaskHandle.NOOP;

    private int    sweepIntervalTicks, maxPerWorld;
    /**
     * Stored squared so isNearPlayer compares without square roots; a radius of 64 becomes 4096.
     */
    private double playerRadiusSq, lagPlayerRadiusSq;
    private boolean lagAware;
    private double  lagTpsThreshold;
    private List<String> disabledWorlds;

    public SpongeItemFrameOptimizerModule(SpongeScheduler scheduler, SpongeConfig config,
                                          SpongePerformanceMonitorModule monitor) {
        super(scheduler, config);
        this.monitor = monitor;
    }

    @Override public String id()          { return "item-frame-optimizer"; }
    @Override public String displayName() { return "Item Frame Optimizer (Sponge)"; }

    @Override
    protected void onEnable() {
        SpongeConfig cfg = moduleConfig();
        // A configured value below 20 becomes 20, so sweeps are never closer than one second at 20
        // TPS.
        sweepIntervalTicks  = Math.max(20, cfg.getInt("sweep_interval_ticks", 100));
        double r            = cfg.getDouble("player_visibility_radius", 64.0);
        double lr           = cfg.getDouble("lag_player_visibility_radius", 48.0);
        playerRadiusSq      = r * r;
        lagPlayerRadiusSq   = lr * lr;
        maxPerWorld         = cfg.getInt("max_per_world", 500);
        lagAware            = cfg.getBoolean("lag_aware", true);
        lagTpsThreshold     = cfg.getDouble("lag_tps_threshold", 15.0);
        disabledWorlds      = cfg.getStringList("disabled_worlds");

        sweepTask = scheduler.repeatGlobal(sweepIntervalTicks, sweepIntervalTicks, this::sweep);
    }

    @Override
    protected void onDisable() {
        sweepTask.cancel();
        sweepTask = TaskHandle.NOOP;
    }

    private void sweep() {
        // A cap of zero or below turns the sweep off rather than removing every frame.
        if (maxPerWorld <= 0) return;

        boolean lagging  = lagAware && monitor.isLagging(lagTpsThreshold);
        double  radiusSq = lagging ? lagPlayerRadiusSq : playerRadiusSq;

        for (ServerWorld world : Sponge.server().worldManager().worlds()) {
            if (disabledWorlds.contains(world.key().asString())) continue;

            // Collect player positions and item frames
            List<Vector3d> playerPositions = new ArrayList<>();
            List<Entity>   frames = new ArrayList<>();

            for (Entity e : world.entities()) {
                if (e instanceof Player) {
                    playerPositions.add(e.serverLocation().position());
                } else if (e instanceof ItemFrame) {
                    frames.add(e);
                }
            }

            if (frames.size() <= maxPerWorld) continue;
            // Example: 520 frames with a cap of 500 allows up to 20 removals.
            int toRemove = frames.size() - maxPerWorld;

            // Frames are checked in the order world.entities() returned them, and the loop stops
            // once the excess is removed; if too few are far from players, fewer are removed.
            for (Entity frame : frames) {
                if (toRemove <= 0) break;
                Vector3d fPos = frame.serverLocation().position();
                if (!isNearPlayer(fPos, playerPositions, radiusSq)) {
                    frame.remove();
                    toRemove--;
                }
            }
        }
    }

    /**
     * Uses full 3D distance to each player. Example: a frame at (0,0,0) and a player at (30,40,0)
     * give 2500, inside a 64-block radius (4096) but outside a 48-block one (2304). An empty
     * player list makes every frame count as far.
     */
    private static boolean isNearPlayer(Vector3d pos, List<Vector3d> players, double radiusSq) {
        for (Vector3d p : players) {
            double dx = pos.x() - p.x(), dy = pos.y() - p.y(), dz = pos.z() - p.z();
            if (dx * dx + dy * dy + dz * dz <= radiusSq) return true;
        }
        return false;
    }
}
