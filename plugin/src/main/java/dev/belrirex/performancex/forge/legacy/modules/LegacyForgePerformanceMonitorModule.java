/*
 * Measures server tick speed by timing the gap between the end phases of consecutive server ticks,
 * then turns the average gap into a ticks-per-second estimate. enable() registers the instance on
 * the Forge event bus so that onTick records the gaps. tps1m() and isLagging() read the stored
 * gaps, and the limiter modules call isLagging() to choose tighter caps.
 */
package dev.belrirex.performancex.forge.legacy.modules;

import dev.belrirex.performancex.forge.legacy.LegacyForgeScheduler;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class LegacyForgePerformanceMonitorModule implements dev.belrirex.performancex.core.module.Module {

    private static final Logger LOGGER    = LogManager.getLogger("PerformanceX");
    /**
     * At the nominal 20 ticks per second, 1200 gaps span about 60 seconds.
     */
    private static final int   SAMPLE_WINDOW = 1200; // ticks to average (~1 minute)

    private volatile boolean enabled;
    /**
     * Zero means no tick has been seen yet, so the first tick only sets a start time.
     */
    private long lastTickNs = 0L;
    private final Deque<Long> tickNanos = new ArrayDeque<>(SAMPLE_WINDOW + 1);

    public LegacyForgePerformanceMonitorModule(LegacyForgeScheduler scheduler) {}

    @Override
    public String id() { return "monitor"; }

    @Override
    public String displayName() { return "Performance Monitor (Forge Legacy)"; }

    @Override
    public void enable() {
        if (enabled) return;
        // Resetting here keeps the time spent disabled from being recorded as one long tick gap.
        lastTickNs = 0L;
        tickNanos.clear();
        MinecraftForge.EVENT_BUS.register(this);
        enabled = true;
    }

    @Override
    public void disable() {
        if (!enabled) return;
        MinecraftForge.EVENT_BUS.unregister(this);
        enabled = false;
    }

    @Override
    public boolean isEnabled() { return enabled; }

    /** Returns estimated TPS over the last ~60 seconds of ticks. */
    public double tps1m() {
        if (tickNanos.isEmpty()) return 20.0;
        long sum = 0L; int count = 0;
        for (long ns : tickNanos) { sum += ns; count++; }
        if (count == 0) return 20.0;
        // For example, gaps averaging 50,000,000 ns give 50 ms and 20 TPS, and gaps averaging 100
        // ms give 10 TPS.
        double avgMs = sum / count / 1_000_000.0;
        // The cap stops ticks faster than 50 ms from reporting above the nominal rate; an average
        // of zero gives infinity, which the cap also turns into 20.
        return Math.min(20.0, 1000.0 / avgMs);
    }

    public boolean isLagging(double threshold) {
        return tps1m() < threshold;
    }

    @SubscribeEvent
    public void onTick(TickEvent.ServerTickEvent event) {
        // Taking only the END phase gives one sample per server tick.
        if (event.phase != TickEvent.Phase.END) return;

        long now = System.nanoTime();
        // A gap is recorded only once a previous end time exists, and the oldest gaps are dropped
        // once the window holds more than 1200.
        if (lastTickNs != 0L) {
            tickNanos.addLast(now - lastTickNs);
            while (tickNanos.size() > SAMPLE_WINDOW) tickNanos.removeFirst();
        }
        lastTickNs = now;
    }
}
