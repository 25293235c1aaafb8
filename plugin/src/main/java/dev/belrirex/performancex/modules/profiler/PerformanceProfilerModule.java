/*
 * Runs one timed profiling session at a time. startSession claims the profiling flag, resets the
 * accumulators and records each AbstractModule's cumulative tick nanos, then schedules a repeating
 * 20-tick sample task and a one-shot end task. Each sample reads the monitor module's snapshot,
 * adds TPS and MSPT to running sums and bins TPS into a seven-slot histogram. endSession cancels
 * sampling, turns the growth in tick nanos into a sorted per-module list, fills a ProfileReport
 * and sends it to the requester before clearing the flag. A generation counter lets the end task
 * tell whether it still belongs to the current session.
 */
package dev.belrirex.performancex.modules.profiler;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.module.AbstractModule;
import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.modules.monitor.MonitorSnapshot;
import dev.belrirex.performancex.modules.monitor.PerformanceMonitorModule;
import dev.belrirex.performancex.modules.profiler.commands.ProfileSubcommand;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.bukkit.command.CommandSender;

/**
 * On-demand performance profiling module that samples metrics over a
 * configurable duration and produces a formatted report.
 *
 * <p>The profiler samples TPS/MSPT from the shared {@link PerformanceMonitorModule}
 * snapshot, measures per-module tick-time deltas, and at the end
 * of the session dumps a colour-coded report.</p>
 */
public final class PerformanceProfilerModule extends AbstractModule {

    public static final String ID = "profiler";

    /**
     * Prevents overlapping sessions: startSession proceeds only when it flips this from false to
     * true, and endSession and stopSession set it back to false.
     */
    private final AtomicBoolean profiling = new AtomicBoolean(false);
    private TaskHandle sampleTask;
    /**
     * Incremented by each startSession; the end task captures that value and calls endSession only
     * if no later session has started since.
     */
    private volatile long sessionGeneration;

    // Session state
    private volatile long sessionStartMs;
    private volatile int sessionDurationSeconds;
    /**
     * These accumulators are reset in startSession and updated once per sample; endSession divides
     * the sums by sampleCount to get the averages.
     */
    private volatile int sampleCount;
    private volatile double tpsSum;
    private volatile double msptSum;
    private volatile double msptMax;
    /**
     * Receives the report; if it is null, endSession still builds the report but sends it nowhere.
     */
    private volatile CommandSender sessionRequester;

    // Snapshot of per-module tick nanos at session start
    private final Map<String, Long> moduleNanosAtStart = new LinkedHashMap<>();

    // TPS histogram bucket counts: [20, 19, 18, 17, 16, 15, <15]
    private final int[] tpsHistogram = new int[7];

    public PerformanceProfilerModule(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String id() { return ID; }

    @Override
    public String displayName() { return "Performance Profiler"; }

    @Override
    protected void onEnable() throws Exception {
        // Registration is skipped when the plugin has no root command, so the profile subcommand
        // is then not available.
        if (plugin.rootCommand() != null) {
            plugin.rootCommand().register(new ProfileSubcommand(this));
        }
    }

    @Override
    protected void onDisable() throws Exception {
        // Cancels sampling first; a pending end task will then find profiling false and do
        // nothing.
        stopSession();
        // Any failure while unregistering is swallowed so that disabling still completes.
        try {
            if (plugin.rootCommand() != null) {
                plugin.rootCommand().unregister("profile");
            }
        } catch (final Throwable ignored) {}
    }

    // ── Public API ────────────────────────────────────────────────────────────

    public boolean isProfiling() { return profiling.get(); }

    /**
     * Starts a new profiling session that lasts {@code durationSeconds}.
     * Returns {@code false} if already profiling.
     */
    public boolean startSession(final CommandSender requester, final int durationSeconds) {
        // compareAndSet checks and claims the flag in one step, so two concurrent calls cannot
        // both start a session.
        if (!profiling.compareAndSet(false, true)) {
            return false;
        }

        sessionRequester = requester;
        sessionDurationSeconds = durationSeconds;
        sessionStartMs = System.currentTimeMillis();
        sampleCount = 0;
        tpsSum = 0.0;
        msptSum = 0.0;
        msptMax = 0.0;
        // The histogram array and the baseline map are reused across sessions, so both must be
        // emptied here.
        for (int i = 0; i < tpsHistogram.length; i++) tpsHistogram[i] = 0;
        moduleNanosAtStart.clear();

        // Record starting tick nanos for all modules
        for (final Map.Entry<String, dev.belrirex.performancex.core.module.Module> entry
                : plugin.moduleManager().all().entrySet()) {
            // Only AbstractModule exposes totalTickNanos; other module types get no baseline and
            // are also skipped at the end.
            if (entry.getValue() instanceof AbstractModule) {
                final AbstractModule am = (AbstractModule) entry.getValue();
                moduleNanosAtStart.put(entry.getKey(), am.totalTickNanos());
            }
        }

        // Sample every second (20 ticks)
        sampleTask = plugin.scheduler().repeatGlobal(20L, 20L, new Runnable() {
            @Override
            public void run() {
                sample();
            }
        });

        // Schedule session end
        final long endDelayTicks = durationSeconds * 20L;
        // The first session gets generation 1; if it is stopped and a second session starts, the
        // counter becomes 2, so the first end task holding 1 is skipped.
        final long generation = ++sessionGeneration;
        plugin.scheduler().runLaterGlobal(endDelayTicks, new Runnable() {
            @Override
            public void run() {
                if (sessionGeneration == generation) endSession();
            }
        });

        return true;
    }

    // ── Sampling ──────────────────────────────────────────────────────────────

    private void sample() {
        final PerformanceMonitorModule mon = getMonitor();
        // With the monitor missing or disabled the sample is skipped entirely, so sampleCount can
        // end up below the session length in seconds.
        if (mon == null) return;

        final MonitorSnapshot snap = mon.snapshot();
        sampleCount++;
        tpsSum += snap.tps1m;
        msptSum += snap.msptAverage;
        if (snap.msptAverage > msptMax) {
            msptMax = snap.msptAverage;
        }

        // Histogram bucket
        final int bucket;
        // Buckets are centred on whole TPS values: 19.6 lands in bucket 0 (label 20), 18.7 in
        // bucket 1 (label 19), and 14.4 in bucket 6 (<15).
        if (snap.tps1m >= 19.5) bucket = 0;
        else if (snap.tps1m >= 18.5) bucket = 1;
        else if (snap.tps1m >= 17.5) bucket = 2;
        else if (snap.tps1m >= 16.5) bucket = 3;
        else if (snap.tps1m >= 15.5) bucket = 4;
        else if (snap.tps1m >= 14.5) bucket = 5;
        else bucket = 6;
        tpsHistogram[bucket]++;
    }

    // ── Report ────────────────────────────────────────────────────────────────

    private void endSession() {
        // Returns early when the session was already stopped, so an end task that fires afterwards
        // has no effect.
        if (!profiling.get()) return;
        if (sampleTask != null) { sampleTask.cancel(); sampleTask = null; }

        // Compute per-module tick-time deltas
        final List<ModuleTimingEntry> timings = new ArrayList<>();
        for (final Map.Entry<String, dev.belrirex.performancex.core.module.Module> entry
                : plugin.moduleManager().all().entrySet()) {
            if (!(entry.getValue() instanceof AbstractModule)) continue;
            final AbstractModule am = (AbstractModule) entry.getValue();
            if (!am.isEnabled()) continue;

            // A module that was not in the map at session start is measured from 0, so its whole
            // lifetime total counts. With a baseline of 5,000,000 and a current total of
            // 8,000,000, the delta is 3,000,000 ns.
            final Long startNanos = moduleNanosAtStart.get(entry.getKey());
            final long delta = am.totalTickNanos() - (startNanos != null ? startNanos : 0L);
            // Disabled modules and modules whose total did not grow are left out of the list.
            if (delta > 0) {
                timings.add(new ModuleTimingEntry(entry.getKey(), am.displayName(), delta));
            }
        }

        // Sort descending by nanos
        Collections.sort(timings, new Comparator<ModuleTimingEntry>() {
            @Override
            public int compare(final ModuleTimingEntry a, final ModuleTimingEntry b) {
                // The arguments are reversed so the largest nanos sort first.
                return Long.compare(b.nanos, a.nanos);
            }
        });

        // Build report
        final ProfileReport report = new ProfileReport();
        report.durationSeconds = sessionDurationSeconds;
        report.sampleCount = sampleCount;
        // With no samples, the report shows a nominal 20.0 TPS and 0.0 MSPT instead of dividing by
        // zero.
        report.avgTps = sampleCount > 0 ? tpsSum / sampleCount : 20.0;
        report.avgMspt = sampleCount > 0 ? msptSum / sampleCount : 0.0;
        report.maxMspt = msptMax;
        // Cloned so the report keeps this session's counts even after the next startSession zeroes
        // the shared array.
        report.tpsHistogram = tpsHistogram.clone();
        // Limited to the ten largest entries; subList returns a view backed by timings.
        report.topModules = timings.size() > 10
                ? timings.subList(0, 10)
                : timings;
        final PerformanceMonitorModule mon = getMonitor();
        // A value of -1 marks a missing score, and ProfileReport then hides the score line.
        report.performanceScore = mon != null
                ? mon.snapshot().performanceScore() : -1;

        // Hot chunks
        if (plugin.chunkEntityIndex() != null) {
            report.hotChunks = plugin.chunkEntityIndex().getHotChunks(5);
        }

        // Send report
        if (sessionRequester != null) {
            report.sendTo(sessionRequester, plugin);
        }

        // The flag is cleared last, so no new session can start until the report has been sent.
        profiling.set(false);
    }

    private void stopSession() {
        // Ends the session without a report; a pending end task then returns early because the
        // flag is cleared.
        if (sampleTask != null) { sampleTask.cancel(); sampleTask = null; }
        profiling.set(false);
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    private PerformanceMonitorModule getMonitor() {
        // Looks up the key "monitor" and returns null unless that module is present, of the right
        // type and enabled.
        final Object o = plugin.moduleManager().all().get("monitor");
        return (o instanceof PerformanceMonitorModule && ((PerformanceMonitorModule) o).isEnabled())
                ? (PerformanceMonitorModule) o : null;
    }

    public PerformanceXPlugin getPlugin() { return plugin; }

    // ── Inner entry type ──────────────────────────────────────────────────────

    public static final class ModuleTimingEntry {
        public final String id;
        public final String displayName;
        public final long nanos;

        public ModuleTimingEntry(final String id, final String displayName, final long nanos) {
            this.id = id;
            this.displayName = displayName;
            this.nanos = nanos;
        }
    }
}
