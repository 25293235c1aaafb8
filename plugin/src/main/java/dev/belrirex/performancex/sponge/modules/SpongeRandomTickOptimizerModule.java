/*
 * Lowers the randomTickSpeed game rule in every loaded world while the one-minute TPS stays under
 * a threshold, and restores it once TPS recovers. A repeating global task runs check, which
 * compares TPS with the threshold and rewrites the rule only when the lagging state flips;
 * throttleActive tracks that state. onDisable stops the task and writes the normal speed back to
 * all worlds.
 */
package dev.belrirex.performancex.sponge.modules;

import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.sponge.SpongeAbstractModule;
import dev.belrirex.performancex.sponge.SpongeConfig;
import dev.belrirex.performancex.sponge.SpongeScheduler;

import org.spongepowered.api.Sponge;
import org.spongepowered.api.world.gamerule.GameRules;
import org.spongepowered.api.world.server.ServerWorld;

/**
 * Sponge implementation of {@code RandomTickOptimizerModule}.
 *
 * <p>Temporarily reduces the {@code randomTickSpeed} game rule across all worlds when TPS drops
 * below the configured threshold, then restores it once TPS recovers. This reduces CPU overhead
 * from random block ticks (crop growth, ice melt, etc.) during server stress.
 */
public final class SpongeRandomTickOptimizerModule extends SpongeAbstractModule {

    private int normalTickSpeed;
    private int lagTickSpeed;
    private double lagTpsThreshold;
    private int checkIntervalTicks;

    /**
     * True while the lag speed is in force. It makes check act only on state changes, so the rule
     * is not rewritten on every interval.
     */
    private boolean throttleActive = false;
    private final SpongePerformanceMonitorModule monitor;
    private TaskHandle checkTask = TaskHandle.NOOP;

    public SpongeRandomTickOptimizerModule(final SpongeScheduler scheduler,
                                           final SpongeConfig config,
                                           final SpongePerformanceMonitorModule monitor) {
        super(scheduler, config);
        this.monitor = monitor;
    }

    @Override
    public String id() {
        return "random-tick-optimizer";
    }

    @Override
    public String displayName() {
        return "Random Tick Optimizer (Sponge)";
    }

    @Override
    protected void onEnable() {
        final SpongeConfig cfg = moduleConfig();
        normalTickSpeed = cfg.getInt("normal_tick_speed", 3);
        lagTickSpeed = cfg.getInt("lag_tick_speed", 1);
        lagTpsThreshold = cfg.getDouble("lag_tps_threshold", 15.0);
        // Clamped to at least 20 ticks, so a configured value of 5 still checks only once a second
        // at 20 TPS.
        checkIntervalTicks = Math.max(20, cfg.getInt("check_interval_ticks", 100));

        checkTask = scheduler.repeatGlobal(checkIntervalTicks, checkIntervalTicks, this::check);
    }

    @Override
    protected void onDisable() {
        checkTask.cancel();
        checkTask = TaskHandle.NOOP;
        // Writes the normal speed even if throttling never started, so on disable every world's
        // randomTickSpeed is set to normal_tick_speed.
        setTickSpeed(normalTickSpeed);
        throttleActive = false;
    }

    private void check() {
        // Compares tps1m directly instead of calling isLagging, and unlike the limiter modules
        // this module has no switch to turn the lag check off.
        final boolean lagging = monitor.tps1m() < lagTpsThreshold;

        if (lagging && !throttleActive) {
            setTickSpeed(lagTickSpeed);
            throttleActive = true;
        } else if (!lagging && throttleActive) {
            setTickSpeed(normalTickSpeed);
            throttleActive = false;
        }
    }

    /**
     * Writes the {@code randomTickSpeed} game rule to every loaded world.
     */
    private void setTickSpeed(final int speed) {
        // If any world fails, the loop stops there: earlier worlds are already changed and later
        // ones keep their old value. The error is only logged.
        try {
            for (final ServerWorld world : Sponge.server().worldManager().worlds()) {
                world.properties().setGameRule(GameRules.RANDOM_TICK_SPEED.get(), speed);
            }
        } catch (final Throwable t) {
            LOGGER.warning("[random-tick-optimizer] Failed to set randomTickSpeed: " + t.getMessage());
        }
    }
}
