/*
 * On each check interval, counts unnamed baby mobs across all worlds and removes those above one
 * global cap. When lag-aware, a run does nothing unless the monitor's isLagging reports lag for
 * the configured threshold; otherwise it runs every interval. onDisable cancels the task scheduled
 * in onEnable.
 */
package dev.belrirex.performancex.sponge.modules;

import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.sponge.SpongeAbstractModule;
import dev.belrirex.performancex.sponge.SpongeConfig;
import dev.belrirex.performancex.sponge.SpongeScheduler;

import java.util.ArrayList;
import java.util.List;

import org.spongepowered.api.Sponge;
import org.spongepowered.api.data.Keys;
import org.spongepowered.api.entity.Entity;
import org.spongepowered.api.world.server.ServerWorld;

/**
 * Sponge breeding-throttler module.
 *
 * <p>Limits the total number of baby mobs alive globally across all worlds.
 * When lag-aware, the sweep only runs while the server is lagging.
 */
public final class SpongeBreedingThrottlerModule extends SpongeAbstractModule {

    private int maxBabiesGlobal;
    private int sweepIntervalTicks;
    private boolean lagAware;
    private double lagTpsThreshold;

    /**
     * Supplies the lag check used when lag_aware is on.
     */
    private final SpongePerformanceMonitorModule monitor;

    /**
     * Starts as NOOP so onDisable can cancel it without a null check.
     */
    private TaskHandle sweepTask = TaskHandle.NOOP;

    public SpongeBreedingThrottlerModule(SpongeScheduler scheduler, SpongeConfig config,
                                          SpongePerformanceMonitorModule monitor) {
        super(scheduler, config);
        this.monitor = monitor;
    }

    @Override public String id() { return "breeding-throttler"; }
    @Override public String displayName() { return "Breeding Throttler (Sponge)"; }

    @Override
    protected void onEnable() {
        SpongeConfig cfg = moduleConfig();
        maxBabiesGlobal    = cfg.getInt("max_babies_global", 40);
        // Read from check_interval_ticks and used unclamped as both the first delay and the
        // period.
        sweepIntervalTicks = cfg.getInt("check_interval_ticks", 60);
        lagAware           = cfg.getBoolean("lag_aware", true);
        lagTpsThreshold    = cfg.getDouble("lag_tps_threshold", 17.0);

        sweepTask = scheduler.repeatGlobal(sweepIntervalTicks, sweepIntervalTicks, this::sweep);
    }

    @Override
    protected void onDisable() {
        sweepTask.cancel();
        sweepTask = TaskHandle.NOOP;
    }

    private void sweep() {
        // Skip if lag-aware and TPS is healthy
        if (lagAware && !monitor.isLagging(lagTpsThreshold)) {
            return;
        }

        // Collect all baby entities across all worlds
        List<Entity> babies = new ArrayList<>();
        for (ServerWorld world : Sponge.server().worldManager().worlds()) {
            for (Entity entity : world.entities()) {
                // Named entities are skipped; a baby is an entity that is not an adult
                if (entity.customName().isPresent()) continue;
                // Entities without an IS_ADULT value count as adults, so only entities exposing
                // that key can be removed.
                boolean isBaby = entity.get(Keys.IS_ADULT)
                        .map(adult -> !adult)
                        .orElse(false);
                if (isBaby) {
                    babies.add(entity);
                }
            }
        }

        // A total equal to the cap removes nothing.
        if (babies.size() <= maxBabiesGlobal) return;

        int excess = babies.size() - maxBabiesGlobal;
        // Removal follows world order, then each world's entity order, so babies in worlds listed
        // first are removed first; with 50 babies and the default cap of 40, the first 10 go.
        for (int i = 0; i < excess; i++) {
            babies.get(i).remove();
        }
        LOGGER.info("[breeding-throttler] Removed " + excess + " excess baby mobs.");
    }
}
