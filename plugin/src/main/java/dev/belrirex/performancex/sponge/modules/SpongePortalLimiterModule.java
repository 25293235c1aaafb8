/*
 * Limits how many nether portal blocks can appear in each world between periodic resets. onEnable
 * reads the cap, the lag settings, the sweep interval and the disabled worlds, registers
 * onBlockChangePre, and schedules a global task that empties portalCounts every
 * sweepIntervalTicks. The listener counts each qualifying portal-block transaction against its
 * world and invalidates it once the count passes the cap, which is halved while the server lags.
 * Counts are kept per world, not per chunk, and last until the next sweep rather than for a single
 * tick.
 */
package dev.belrirex.performancex.sponge.modules;

import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.sponge.SpongeAbstractModule;
import dev.belrirex.performancex.sponge.SpongeConfig;
import dev.belrirex.performancex.sponge.SpongeScheduler;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.spongepowered.api.block.BlockState;
import org.spongepowered.api.block.BlockTypes;
import org.spongepowered.api.block.transaction.BlockTransaction;
import org.spongepowered.api.event.Listener;
import org.spongepowered.api.event.Order;
import org.spongepowered.api.event.block.ChangeBlockEvent;
import org.spongepowered.api.world.server.ServerLocation;

/**
 * Sponge implementation of {@code PortalLimiterModule}.
 *
 * <p>Tracks nether portal block placement counts per world and cancels placements when the
 * configured cap is exceeded. A repeating sweep task resets counts periodically. When lag-aware
 * mode is active and TPS is below the threshold, the cap is halved for more aggressive limiting.
 */
public final class SpongePortalLimiterModule extends SpongeAbstractModule {

    /**
     * Default 20 per world per sweep window. Each portal block counts on its own, not each portal.
     */
    private int maxPortalsPerWorld;
    private boolean lagAware;
    private double lagTpsThreshold;
    /**
     * The default 200 ticks is ten seconds at 20 TPS. The value serves as both the initial delay
     * and the period of the sweep.
     */
    private int sweepIntervalTicks;
    private List<String> disabledWorlds;

    private final SpongePerformanceMonitorModule monitor;

    /** Portal block placements per world since the last sweep. */
    private final ConcurrentHashMap<String, AtomicInteger> portalCounts
            = new ConcurrentHashMap<>();

    private TaskHandle sweepTask = TaskHandle.NOOP;

    public SpongePortalLimiterModule(SpongeScheduler scheduler,
                                     SpongeConfig config,
                                     SpongePerformanceMonitorModule monitor) {
        super(scheduler, config);
        this.monitor = monitor;
    }

    @Override
    public String id() {
        return "portal-limiter";
    }

    @Override
    public String displayName() {
        return "Portal Limiter (Sponge)";
    }

    @Override
    protected void onEnable() {
        final SpongeConfig cfg = moduleConfig();
        maxPortalsPerWorld = cfg.getInt("max_portals_per_world", 20);
        lagAware = cfg.getBoolean("lag_aware.enabled", true);
        lagTpsThreshold = cfg.getDouble("lag_aware.tps_threshold", 15.0);
        sweepIntervalTicks = cfg.getInt("sweep_interval_ticks", 200);
        disabledWorlds = cfg.getStringList("disabled_worlds");

        registerListeners(this);

        // Periodically reset per-world portal counts
        sweepTask = scheduler.repeatGlobal(sweepIntervalTicks, sweepIntervalTicks,
                portalCounts::clear);
    }

    @Override
    protected void onDisable() {
        sweepTask.cancel();
        sweepTask = TaskHandle.NOOP;
        portalCounts.clear();
        unregisterListeners(this);
    }

    @Listener(order = Order.LAST)
    public void onBlockChangePre(final ChangeBlockEvent.All event) {
        if (!isEnabled()) {
            return;
        }

        // The lag state is read once per event and applies to every transaction in it.
        final boolean lagging = lagAware && monitor.isLagging(lagTpsThreshold);

        for (final BlockTransaction tx : event.transactions()) {
            // Transactions already invalidated by earlier listeners are neither counted nor
            // touched.
            if (!tx.isValid()) {
                continue;
            }

            final BlockState newState = tx.defaultReplacement().state();
            if (!newState.type().isAnyOf(BlockTypes.NETHER_PORTAL.get())) {
                continue;
            }

            final Optional<ServerLocation> locOpt = tx.original().location();
            // A transaction without a location has no world to count against, so it passes.
            if (locOpt.isEmpty()) {
                continue;
            }

            final String worldKey = locOpt.get().worldKey().asString();
            if (disabledWorlds.contains(worldKey)) {
                continue;
            }

            // Integer division means the default 20 becomes 10 while lagging, and a cap of 1
            // becomes 0, which cancels every portal block in that world.
            final int effectiveCap = lagging ? (maxPortalsPerWorld / 2) : maxPortalsPerWorld;
            final AtomicInteger counter =
                    portalCounts.computeIfAbsent(worldKey, k -> new AtomicInteger());
            // The count is incremented before the check, so the block that brings the count up to
            // the cap is still allowed. Later blocks keep adding to the count after they are
            // cancelled.
            final int count = counter.incrementAndGet();

            if (count > effectiveCap) {
                tx.setValid(false);
            }
        }
    }
}
