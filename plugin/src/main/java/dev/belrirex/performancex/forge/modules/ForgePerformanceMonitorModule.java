package dev.belrirex.performancex.forge.modules;

import dev.belrirex.performancex.forge.ForgeScheduler;

import java.util.ArrayDeque;
import java.util.Deque;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Server tick statistics used as shared infrastructure by other modules (TPS-aware skipping).
 *
 * <p>This module has no module config of its own. It records
 * inter-tick nanosecond deltas from {@link ServerTickEvent.Post} to estimate a 1-minute
 * average TPS (capped at 20).
 */
public final class ForgePerformanceMonitorModule implements dev.belrirex.performancex.core.module.Module {

    private static final Logger LOGGER = LogManager.getLogger("PerformanceX");
    private static final int SAMPLE_WINDOW = 1200; // 1 minute at 20 TPS

    private volatile boolean enabled;
    private TickHandler handler;

    /**
     * Creates the monitor module; the scheduler parameter is unused.
     *
     * @param scheduler Forge scheduler (unused)
     */
    public ForgePerformanceMonitorModule(ForgeScheduler scheduler) {}

    /**
     * @return the stable module id {@code "monitor"}
     */
    @Override public String id()          { return "monitor"; }
    /**
     * @return the human-readable module name
     */
    @Override public String displayName() { return "Performance Monitor (Forge)"; }

    /**
     * Registers the tick listener on the NeoForge event bus.
     */
    @Override
    public void enable() {
        // Repeated enable calls register only one listener.
        if (enabled) return;
        handler = new TickHandler();
        NeoForge.EVENT_BUS.register(handler);
        enabled = true;
    }

    /**
     * Unregisters the tick listener and clears the handler.
     */
    @Override
    public void disable() {
        if (!enabled) return;
        if (handler != null) {
            NeoForge.EVENT_BUS.unregister(handler);
            handler = null;
        }
        enabled = false;
    }

    /**
     * @return {@code true} after {@link #enable()} until {@link #disable()}
     */
    @Override public boolean isEnabled() { return enabled; }

    /** Returns estimated 1-minute average TPS (capped at 20). */
    public double tps1m() {
        // Local copy, so a disable that nulls handler between the check and the call cannot cause
        // an NPE.
        TickHandler h = handler;
        // Before enable or after disable, this reports full speed so callers see no lag.
        if (h == null) return 20.0;
        return h.tps1m();
    }

    /**
     * Whether the estimated 1-minute TPS is below the given threshold.
     *
     * @param threshold TPS boundary (e.g. 15.0)
     * @return {@code true} when current estimate is lagging
     */
    public boolean isLagging(double threshold) { return tps1m() < threshold; }

    private static final class TickHandler {
        private long lastTickNs = 0;
        /**
         * Sized one over the window because addLast runs before the trim, briefly holding 1201
         * entries.
         */
        private final Deque<Long> tickNanos = new ArrayDeque<>(SAMPLE_WINDOW + 1);

        @SubscribeEvent
        public void onTick(ServerTickEvent.Post event) {
            long now = System.nanoTime();
            // The first tick after registration has no previous timestamp, so it adds no delta.
            if (lastTickNs != 0) {
                tickNanos.addLast(now - lastTickNs);
                while (tickNanos.size() > SAMPLE_WINDOW) tickNanos.removeFirst();
            }
            lastTickNs = now;
        }

        double tps1m() {
            if (tickNanos.isEmpty()) return 20.0;
            long sum = 0; int count = 0;
            for (long ns : tickNanos) { sum += ns; count++; }
            if (count == 0) return 20.0;
            // Average tick length in ms. For example, deltas averaging 50,000,000 ns give 50 ms
            // and 20 TPS, and 100 ms gives 10 TPS.
            double avgMs = sum / count / 1_000_000.0;
            // Ticks shorter than 50 ms would give more than 20, so the result is capped.
            return Math.min(20.0, 1000.0 / avgMs);
        }
    }
}
