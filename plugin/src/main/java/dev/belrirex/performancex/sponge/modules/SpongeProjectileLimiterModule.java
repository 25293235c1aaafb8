/*
 * Removes projectiles across all non-disabled worlds when their combined number exceeds a ceiling.
 * onEnable only reads the config and schedules sweep as a repeating global task; no event listener
 * is involved. Each sweep gathers every projectile into one list, removes the surplus from the
 * front of it, and logs how many were removed.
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
import org.spongepowered.api.entity.projectile.Projectile;
import org.spongepowered.api.world.server.ServerWorld;

/**
 * Sponge implementation of {@code ProjectileLimiterModule}.
 *
 * <p>Periodically checks the server-wide projectile count against the configured ceiling.
 * When the ceiling is exceeded, the excess projectiles are removed.
 * In lag-aware mode, sweeps only run when TPS is below the configured value.
 */
public final class SpongeProjectileLimiterModule extends SpongeAbstractModule {

    private final SpongePerformanceMonitorModule monitor;

    private int maxProjectiles;
    private int sweepIntervalTicks;
    private boolean lagAware;
    private double lagTpsThreshold;
    private List<String> disabledWorlds;

    private TaskHandle sweepTask = TaskHandle.NOOP;

    public SpongeProjectileLimiterModule(final SpongeScheduler scheduler,
                                         final SpongeConfig config,
                                         final SpongePerformanceMonitorModule monitor) {
        super(scheduler, config);
        this.monitor = monitor;
    }

    @Override
    public String id() {
        return "projectile-limiter";
    }

    @Override
    public String displayName() {
        return "Projectile Limiter (Sponge)";
    }

    @Override
    protected void onEnable() {
        final SpongeConfig cfg = moduleConfig();
        maxProjectiles = cfg.getInt("max_projectiles", 200);
        // Read from the key check_interval_ticks, default 40, and used as both the delay and the
        // period of the sweep.
        sweepIntervalTicks = cfg.getInt("check_interval_ticks", 40);
        lagAware = cfg.getBoolean("lag_aware", true);
        lagTpsThreshold = cfg.getDouble("lag_tps_threshold", 16.0);
        disabledWorlds = cfg.getStringList("disabled_worlds");

        sweepTask = scheduler.repeatGlobal(
                sweepIntervalTicks, sweepIntervalTicks, this::sweep);
    }

    @Override
    protected void onDisable() {
        sweepTask.cancel();
        sweepTask = TaskHandle.NOOP;
    }

    private void sweep() {
        // With lag-aware mode on, sweeps are skipped while the server is not lagging. With it off,
        // every sweep runs regardless of TPS.
        if (lagAware && !monitor.isLagging(lagTpsThreshold)) {
            return;
        }

        final List<Entity> all = new ArrayList<>();

        for (final ServerWorld world : Sponge.server().worldManager().worlds()) {
            // Projectiles in disabled worlds are neither counted toward the ceiling nor removed.
            if (disabledWorlds.contains(world.key().asString())) {
                continue;
            }
            for (final Entity entity : world.entities()) {
                if (entity instanceof Projectile) {
                    all.add(entity);
                }
            }
        }

        // At or under the ceiling, nothing is removed and nothing is logged.
        if (all.size() <= maxProjectiles) {
            return;
        }

        // Remove excess projectiles from the front of the list
        final int excess = all.size() - maxProjectiles;
        for (int i = 0; i < excess; i++) {
            all.get(i).remove();
        }

        LOGGER.info("[projectile-limiter] Removed " + excess + " excess projectiles.");
    }
}
