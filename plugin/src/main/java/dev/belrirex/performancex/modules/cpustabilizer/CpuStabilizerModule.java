/*
 * Watches a Bukkit server for high process CPU load, plugins that flood the log with warnings, and
 * a main thread that stops ticking, and reacts with garbage collection, notifications, webhooks,
 * plugin auto-disable or a thread dump. onEnable and reload both read config before starting
 * tasks, because every interval, threshold and enable flag comes from it. The volatile running
 * flag is shared by the log handler, the async tasks and the watchdog thread, and the counters are
 * atomics because those threads update them concurrently. stopTasks must undo everything
 * startTasks installed before startTasks runs again.
 */
package dev.belrirex.performancex.modules.cpustabilizer;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.module.AbstractModule;
import dev.belrirex.performancex.core.module.Module;
import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.modules.notifications.NotificationModule;
import dev.belrirex.performancex.modules.notifications.NotificationType;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;

/**
 * Three independent CPU protection subsystems:
 *
 * <h3>1 — CPU Monitor</h3>
 * Reads process CPU load via the MXBeans API (looked up reflectively).
 * When CPU exceeds the configured threshold, safe mitigation actions are taken.
 *
 * <h3>2 — Crash Guardian</h3>
 * Installs a {@link CrashLogHandler} on the root logger that intercepts
 * records of level {@code WARNING} or higher. When one plugin generates at least
 * {@code max_errors} log records in {@code window_seconds}, it is auto-disabled.
 *
 * <h3>3 — Watchdog</h3>
 * A daemon thread checks that the global tick scheduler has fired
 * recently. A 1-second bukkit task stamps {@code lastHeartbeatMs}; the watchdog thread
 * fires {@code onHangDetected()} when the gap reaches {@code timeout_seconds}.
 */
public final class CpuStabilizerModule extends AbstractModule {

    /**
     * Also used as the key for this module's config file in readConfig.
     */
    public static final String ID = "cpu-stabilizer";

    // ── Task handles ─────────────────────────────────────────────────────────

    private TaskHandle cpuCheckTask;
    /**
     * Each handle is null while its task is not scheduled; stopTasks cancels it and resets it to
     * null, so calling stopTasks twice is harmless.
     */
    private TaskHandle heartbeatTask;
    private TaskHandle exceptionWindowResetTask;
    /**
     * Copied into a local in stopTasks before being interrupted and cleared.
     */
    private volatile Thread watchdogThread;

    // ── Crash Guardian — thread-safe per-plugin error counting ───────────────

    private volatile boolean running = false;
    /**
     * Keyed by lower-cased plugin name. The reset task clears it once per window, and
     * trackPluginError removes an entry when that plugin reaches the limit.
     */
    private final ConcurrentHashMap<String, AtomicInteger> exceptionCounts = new ConcurrentHashMap<>();
    /**
     * Appended on the global scheduler after a successful disable and exposed to callers only
     * through a read-only view.
     */
    private final List<String> autoDisabledPlugins = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Non-null only while attached to the root logger, so stopTasks can detach exactly the
     * instance it added.
     */
    private CrashLogHandler logHandler;

    // ── Watchdog ──────────────────────────────────────────────────────────────

    private final AtomicLong  lastHeartbeatMs = new AtomicLong(0L);
    /**
     * Incremented once per detected hang, not once per watchdog check.
     */
    private final AtomicInteger hangDetections = new AtomicInteger(0);

    // ── CPU state ─────────────────────────────────────────────────────────────

    private volatile double lastCpuPercent = -1.0;
    /**
     * Counts only actions that passed the cooldown, not every sample over the threshold.
     */
    private final AtomicInteger cpuThresholdTriggers = new AtomicInteger(0);
    /**
     * Starts at zero, so the first over-threshold sample always passes the cooldown check because
     * now minus zero is huge.
     */
    private final AtomicLong    lastCpuActionMs = new AtomicLong(0L);

    // ── Config ────────────────────────────────────────────────────────────────

    private long                 cpuCheckIntervalTicks = 100L;
    /**
     * These defaults apply only until readConfig finds the matching section; an absent section
     * leaves the previous values in place, even across reloads.
     */
    private boolean              cpuMonitorEnabled     = true;
    private double               cpuThresholdPercent   = 80.0;
    private long                 cpuActionCooldownMs   = 60_000L;
    private boolean              cpuGcOnThreshold      = true;
    private boolean              cpuNotifyOnThreshold  = false;
    private String               cpuThresholdMessage   = "<yellow>[PerformanceX] <gray>High CPU load ({cpu}%) — optimising…";

    private boolean              crashGuardianEnabled    = true;
    private int                  maxErrorsPerWindow      = 20;
    /**
     * Also sets the counter-reset period: 60000 ms / 50 ms per tick gives 1200 ticks.
     */
    private long                 errorWindowMs           = 60_000L;
    private boolean              autoDisableEnabled      = true;
    private String               autoDisableMessage      =
        "<red>[PerformanceX] <gray>Plugin <white>{plugin}<gray> auto-disabled — it generated {errors} errors in {window}s.";

    private boolean              watchdogEnabled      = true;
    /**
     * With a 30 s timeout and 5 s checks, a hang is reported between 30 and 35 s after the last
     * heartbeat.
     */
    private long                 watchdogTimeoutMs    = 30_000L;
    private long                 watchdogCheckMs      = 5_000L;

    private boolean              profilerEnabled      = true;

    // ── Crash-log regex patterns ──────────────────────────────────────────────

    private static final Pattern PAT_EVENT  = Pattern.compile(
        "Could not pass event \\S+ to (\\S+)");
    /**
     * Like the event pattern, each pattern captures the plugin name as group 1, meaning the run of
     * non-whitespace characters at that position.
     */
    private static final Pattern PAT_TASK   = Pattern.compile(
        "Task #\\d+ for (\\S+) generated an exception");
    private static final Pattern PAT_ENABLE = Pattern.compile(
        "Error occurred while (?:enabling|disabling) (\\S+)");
    private static final Pattern PAT_TIMER  = Pattern.compile(
        "Plugin (\\S+) has failed to properly register");

    public CpuStabilizerModule(PerformanceXPlugin plugin) {
        super(plugin);
    }

    // ── Module lifecycle ──────────────────────────────────────────────────────

    @Override public String id()          { return ID; }
    @Override public String displayName() { return "CPU Stabilizer"; }

    /**
     * running must be true before startTasks, or the new watchdog loop and the log handler would
     * exit or ignore records straight away.
     */
    @Override
    protected void onEnable() throws Exception {
        readConfig();
        running = true;
        startTasks();
    }

    /**
     * Stopping first detaches the old log handler and interrupts the old watchdog thread;
     * otherwise a second handler would count every error twice and two watchdogs would run.
     */
    @Override
    public void reload() {
        stopTasks();
        readConfig();
        this.running = true;
        startTasks();
    }

    /**
     * Clearing running first makes publish and the watchdog loop stand down even before the
     * handler is removed or the thread sees its interrupt.
     */
    @Override
    protected void onDisable() throws Exception {
        running = false;
        stopTasks();
    }

    // ── Task management ───────────────────────────────────────────────────────

    private void startTasks() {
        if (cpuMonitorEnabled) {
            // Sampling runs off the main thread, with the same delay and period in ticks, e.g. 5 s
            // × 20 = 100 ticks.
            cpuCheckTask = plugin.scheduler().repeatAsync(
                cpuCheckIntervalTicks, cpuCheckIntervalTicks, new Runnable() {
                    @Override public void run() { sampleCpu(); }
                });
        }

        if (crashGuardianEnabled) {
            logHandler = new CrashLogHandler();
            // Records from plugin loggers reach the root logger's handlers through JUL
            // parent-handler propagation, as long as those loggers keep the default
            // useParentHandlers.
            Logger.getLogger("").addHandler(logHandler);
            // Reset the window counters each window.
            long resetTicks = Math.max(20L, errorWindowMs / 50L);
            // Windows are fixed, not sliding: errors that straddle a reset are split across two
            // windows and may never reach the limit. The 20-tick floor keeps the period at one
            // second or more.
            exceptionWindowResetTask = plugin.scheduler().repeatAsync(
                resetTicks, resetTicks, new Runnable() {
                    @Override public void run() { exceptionCounts.clear(); }
                });
        }

        // Heartbeat: stamp lastHeartbeatMs every second via a global bukkit task.
        heartbeatTask = plugin.scheduler().repeatGlobal(20L, 20L, new Runnable() {
            // Runs on the global scheduler, so the stamp only advances while the server is
            // ticking. It is scheduled even when the watchdog is disabled.
            @Override public void run() { lastHeartbeatMs.set(System.currentTimeMillis()); }
        });

        // Watchdog daemon thread.
        if (watchdogEnabled) {
            startWatchdogThread();
        }
    }

    /**
     * Clearing the counts drops any partial window; interrupting the watchdog wakes it from its
     * sleep so its run method returns.
     */
    private void stopTasks() {
        if (cpuCheckTask != null) { cpuCheckTask.cancel(); cpuCheckTask = null; }
        if (heartbeatTask != null) { heartbeatTask.cancel(); heartbeatTask = null; }
        if (exceptionWindowResetTask != null) {
            exceptionWindowResetTask.cancel();
            exceptionWindowResetTask = null;
        }
        if (logHandler != null) {
            Logger.getLogger("").removeHandler(logHandler);
            logHandler = null;
        }
        exceptionCounts.clear();
        Thread wt = watchdogThread;
        if (wt != null) { wt.interrupt(); watchdogThread = null; }
    }

    // ── CPU Monitor ───────────────────────────────────────────────────────────

    private void sampleCpu() {
        // A value of -1 is stored too, so cpuPercent reports that the load is unavailable.
        double pct = readProcessCpuPercent();
        lastCpuPercent = pct;
        if (pct < 0) return;
        if (pct >= cpuThresholdPercent) {
            long now = System.currentTimeMillis();
            // With a 60000 ms cooldown and an action at t=100000, an over-threshold sample at
            // t=150000 is skipped (50000 < 60000) and one at t=160000 acts again.
            if ((now - lastCpuActionMs.get()) >= cpuActionCooldownMs) {
                lastCpuActionMs.set(now);
                cpuThresholdTriggers.incrementAndGet();
                onHighCpu(pct);
            }
        }
    }

    /**
     * Called on the async sampling thread; notifications are posted on the global scheduler, while
     * the webhook fires on every triggered action whether or not notify is set.
     */
    private void onHighCpu(double pct) {
        if (cpuGcOnThreshold) {
            System.gc();
        }
        if (cpuNotifyOnThreshold) {
            // The load is shown to one decimal, e.g. 87.345 becomes 87.3.
            final String msg = cpuThresholdMessage.replace("{cpu}", String.format("%.1f", pct));
            plugin.scheduler().runGlobal(new Runnable() {
                @Override public void run() {
                    NotificationModule notifs = notifs();
                    if (notifs != null) notifs.notifyAll(NotificationType.SYSTEM, msg);
                }
            });
        }
        plugin.fireWebhook("cpu_high",
            "cpu_percent", String.format("%.1f", pct),
            "threshold",   String.format("%.1f", cpuThresholdPercent));
    }

    /** Returns process CPU load 0.0–100.0 via MXBeans; -1 when unavailable. */
    private static double readProcessCpuPercent() {
        // getProcessCpuLoad returns a fraction from 0.0 to 1.0, or a negative value when no
        // reading exists; 0.42 becomes 42.0. Any failure, such as the interface being absent on
        // the running JVM, also yields -1.
        try {
            Object osBean = ManagementFactory.getOperatingSystemMXBean();
            // Looked up on the com.sun.management interface: the implementation class is not
            // exported, so its own method cannot be called.
            Method m = Class.forName("com.sun.management.OperatingSystemMXBean").getMethod("getProcessCpuLoad");
            double load = ((Number) m.invoke(osBean)).doubleValue();
            if (load < 0) return -1.0;
            return load * 100.0;
        } catch (Throwable t) {
            return -1.0;
        }
    }

    // ── Crash Guardian — plugin error tracking ────────────────────────────────

    void trackPluginError(String pluginName) {
        // Names from regex groups or logger names may be empty; those are ignored rather than
        // counted.
        if (pluginName == null || pluginName.isEmpty()) return;
        if (pluginName.equalsIgnoreCase(plugin.getName())) return; // never self-disable

        // Lower-casing makes "MyPlugin" and "myplugin" share one counter, while the original
        // spelling is what gets passed to disablePlugin.
        String key = pluginName.toLowerCase();
        AtomicInteger counter = exceptionCounts.get(key);
        // If two threads race to create a counter, putIfAbsent keeps one and the loser adopts it,
        // so no increment is lost.
        if (counter == null) {
            AtomicInteger fresh = new AtomicInteger(0);
            AtomicInteger existing = exceptionCounts.putIfAbsent(key, fresh);
            counter = (existing != null) ? existing : fresh;
        }

        // With max_errors 20, the twentieth record in a window crosses the limit.
        int count = counter.incrementAndGet();
        if (autoDisableEnabled && count >= maxErrorsPerWindow) {
            // Only schedule the disable once — remove the key first.
            if (exceptionCounts.remove(key) != null) {
                final String capturedName  = pluginName;
                final int    capturedCount = count;
                // Integer division, e.g. 90000 ms gives 90; config values are whole seconds times
                // 1000, so nothing is lost.
                final long   windowSec     = errorWindowMs / 1_000L;
                // The disable is deferred to the global scheduler instead of running inside the
                // logging call that reported the error.
                plugin.scheduler().runGlobal(new Runnable() {
                    @Override public void run() {
                        disablePlugin(capturedName, capturedCount, windowSec);
                    }
                });
            }
        }
    }

    /**
     * Runs on the global scheduler. The target is looked up again because it may already be gone
     * or disabled by the time this runs.
     */
    private void disablePlugin(String name, int errors, long windowSec) {
        Plugin target = Bukkit.getPluginManager().getPlugin(name);
        if (target == null || !target.isEnabled()) return;
        // Never disable core server plugins.
        if (name.equalsIgnoreCase("minecraft")
            || name.equalsIgnoreCase("bukkit")
            || name.equalsIgnoreCase("craftbukkit")) return;

        plugin.getLogger().severe("[CpuStabilizer] Auto-disabling plugin '"
            + name + "' — " + errors + " errors in " + windowSec + "s.");
        // The name is recorded only when disablePlugin returns normally; on failure no
        // notification or webhook is sent.
        try {
            Bukkit.getPluginManager().disablePlugin(target);
            autoDisabledPlugins.add(name);
        } catch (Throwable t) {
            plugin.getLogger().warning("[CpuStabilizer] Failed to disable '" + name + "': " + t);
            return;
        }

        // Placeholders are replaced literally, so a custom message without them is sent unchanged.
        String msg = autoDisableMessage
            .replace("{plugin}", name)
            .replace("{errors}", String.valueOf(errors))
            .replace("{window}", String.valueOf(windowSec));

        // Null when the notification module is missing or disabled; the webhook still fires.
        NotificationModule notifs = notifs();
        if (notifs != null) notifs.notifyAll(NotificationType.SYSTEM, msg);
        plugin.fireWebhook("plugin_auto_disabled",
            "plugin",      name,
            "errors",      String.valueOf(errors),
            "window_secs", String.valueOf(windowSec));
    }

    // ── Watchdog thread ───────────────────────────────────────────────────────

    private void startWatchdogThread() {
        // Stamp initial heartbeat so we don't false-fire on the first iteration.
        lastHeartbeatMs.set(System.currentTimeMillis());
        // The loop ends when running turns false or the thread is interrupted; an interrupt during
        // sleep returns at once.
        watchdogThread = new Thread(new Runnable() {
            @Override public void run() {
                while (running && !Thread.currentThread().isInterrupted()) {
                    try {
                        Thread.sleep(watchdogCheckMs);
                    } catch (InterruptedException ie) {
                        return;
                    }
                    // Re-checked after the sleep so a disable that happened meanwhile does not
                    // produce a false hang report.
                    if (!running) break;
                    long now = System.currentTimeMillis();
                    long gap = now - lastHeartbeatMs.get();
                    // With the last heartbeat at t=0, a 30000 ms timeout and 5000 ms checks, the
                    // check at t=30000 sees a gap of 30000 and fires. Re-stamping afterwards means
                    // the next report needs another full timeout.
                    if (gap >= watchdogTimeoutMs) {
                        onHangDetected(gap);
                        // Reset so we don't keep spamming.
                        lastHeartbeatMs.set(System.currentTimeMillis());
                    }
                }
            }
        }, "PX-CpuStabilizer-Watchdog");
        // Daemon status keeps this thread from holding the JVM open at shutdown; the high priority
        // is only a scheduling hint so it still gets to run under load.
        watchdogThread.setDaemon(true);
        watchdogThread.setPriority(Thread.MAX_PRIORITY);
        watchdogThread.start();
    }

    /**
     * Runs on the watchdog thread while the main thread is stalled, so it only logs and fires a
     * webhook.
     */
    private void onHangDetected(long gapMs) {
        hangDetections.incrementAndGet();
        plugin.getLogger().severe(
            "[CpuStabilizer] Main thread has not responded for "
            + (gapMs / 1_000L) + "s — server may be hung!");

        // Dump all thread stack traces.
        Map<Thread, StackTraceElement[]> snapshot = Thread.getAllStackTraces();
        StringBuilder sb = new StringBuilder("[CpuStabilizer] Thread dump:\n");
        for (Map.Entry<Thread, StackTraceElement[]> entry : snapshot.entrySet()) {
            Thread t = entry.getKey();
            sb.append("  Thread \"").append(t.getName()).append("\" [")
                .append(t.getState()).append("]\n");
            for (StackTraceElement frame : entry.getValue()) {
                sb.append("    at ").append(frame).append("\n");
            }
        }
        // Logged as a single record so the whole dump stays together in the log.
        plugin.getLogger().severe(sb.toString());

        // Best-effort: find Server-thread frame owned by a loaded plugin.
        String suspect = identifySuspectPlugin(snapshot);
        if (suspect != null) {
            plugin.getLogger().severe("[CpuStabilizer] Suspected plugin: " + suspect);
            plugin.fireWebhook("server_hang",
                "gap_seconds", String.valueOf(gapMs / 1_000L),
                "suspect",     suspect);
        } else {
            // A webhook is sent on every hang, with "unknown" when no plugin frame was found.
            plugin.fireWebhook("server_hang",
                "gap_seconds", String.valueOf(gapMs / 1_000L),
                "suspect",     "unknown");
        }
    }

    /**
     * Walks the server thread's call stack to find the first frame whose
     * class is owned by a loaded plugin ClassLoader — returns that plugin's name.
     */
    private String identifySuspectPlugin(Map<Thread, StackTraceElement[]> snapshot) {
        // getAllStackTraces gives no defined order, so if several threads match, whichever comes
        // first is used.
        StackTraceElement[] mainStack = null;
        for (Map.Entry<Thread, StackTraceElement[]> entry : snapshot.entrySet()) {
            String name = entry.getKey().getName();
            if ("Server thread".equals(name) || name.startsWith("main")) {
                mainStack = entry.getValue();
                break;
            }
        }
        if (mainStack == null) return null;

        Plugin[] plugins = Bukkit.getPluginManager().getPlugins();
        // Frames are walked from the most recent call outward, so the plugin closest to the point
        // where the thread is stuck wins.
        for (StackTraceElement frame : mainStack) {
            String cls = frame.getClassName();
            for (Plugin p : plugins) {
                try {
                    ClassLoader cl = p.getClass().getClassLoader();
                    // Resolve without initializing; only a class defined by this loader counts.
                    Class<?> loaded = Class.forName(cls, false, cl);
                    if (loaded.getClassLoader() == cl) return p.getName();
                } catch (Throwable ignored) { }
            }
        }
        return null;
    }

    // ── Thread profiler helpers ──────────────────────────────────────────────

    /**
     * Returns a formatted list of the top-{@code limit} JVM threads by
     * accumulated CPU time. Each entry is {@code "Name  1234 ms CPU"}.
     *
     * <p>Returns an empty list when thread-CPU measurement is disabled or unsupported.
     */
    public java.util.List<String> topCpuThreads(int limit) {
        java.util.List<String> result = new ArrayList<String>();
        if (!profilerEnabled) return result;
        try {
            ThreadMXBean tmx = ManagementFactory.getThreadMXBean();
            // Without per-thread CPU time the list stays empty rather than showing zeros.
            if (!tmx.isThreadCpuTimeSupported() || !tmx.isThreadCpuTimeEnabled()) return result;
            long[] ids = tmx.getAllThreadIds();
            // Entries are null for threads that ended between these two calls; those are skipped
            // below.
            ThreadInfo[] infos = tmx.getThreadInfo(ids);
            // Pair up and sort descending by CPU time.
            long[][] pairs = new long[ids.length][2];
            for (int i = 0; i < ids.length; i++) {
                // Returns -1 for ended threads, which sorts them last.
                pairs[i][0] = tmx.getThreadCpuTime(ids[i]);
                pairs[i][1] = i; // index into infos
            }
            // Partial selection sort by CPU time descending, only for the first `take` slots.
            int take = Math.min(limit, pairs.length);
            // Each outer pass moves the largest remaining time into slot i, so only take passes
            // over n threads are made. A limit of zero or less yields an empty list.
            for (int i = 0; i < take; i++) {
                for (int j = i + 1; j < pairs.length; j++) {
                    if (pairs[j][0] > pairs[i][0]) {
                        long[] tmp = pairs[i]; pairs[i] = pairs[j]; pairs[j] = tmp;
                    }
                }
                int idx = (int) pairs[i][1];
                ThreadInfo ti = infos[idx];
                // Skipped slots are not refilled, so the result can be shorter than limit.
                if (ti == null) continue;
                // Nanoseconds to milliseconds: 2500000000 ns becomes 2500 ms.
                double cpuMs = pairs[i][0] / 1_000_000.0;
                result.add(String.format("%-40s  %.0f ms CPU", ti.getThreadName(), cpuMs));
            }
        } catch (Throwable ignored) { }
        return result;
    }

    // ── Public accessors ─────────────────────────────────────────────────────

    public double cpuPercent()         { return lastCpuPercent; }
    public int    cpuThresholdTriggers(){ return cpuThresholdTriggers.get(); }
    public List<String> autoDisabledPlugins() { return Collections.unmodifiableList(autoDisabledPlugins); }
    public int    hangDetections()     { return hangDetections.get(); }
    /**
     * The view is read-only, but it holds the live counters, so values change as errors arrive and
     * entries vanish on each reset.
     */
    public Map<String, AtomicInteger> pluginErrorCounts() { return Collections.unmodifiableMap(exceptionCounts); }

    // ── Config ────────────────────────────────────────────────────────────────

    private void readConfig() {
        // Each section only overwrites fields when present, and missing keys inside a section fall
        // back to the literal defaults given here.
        FileConfiguration cfg = plugin.configManager().getModuleConfig(ID);
        ConfigValidator v = new ConfigValidator(plugin.getLogger(), ID);

        ConfigurationSection cpu = cfg.getConfigurationSection("cpu_monitor");
        if (cpu != null) {
            cpuMonitorEnabled     = cpu.getBoolean("enabled", true);
            // Validated seconds times 20 ticks per second, e.g. 5 s becomes 100 ticks.
            cpuCheckIntervalTicks = v.positiveLong("cpu_monitor.interval_seconds",
                cpu.getLong("interval_seconds", 5L), 5L) * 20L;
            cpuThresholdPercent   = cpu.getDouble("threshold_percent", 80.0);
            // Accepts (0, 100]; a threshold of 0 or above 100 could either fire on every sample or
            // never fire.
            if (cpuThresholdPercent <= 0 || cpuThresholdPercent > 100) {
                plugin.getLogger().warning("[CpuStabilizer] cpu_monitor.threshold_percent invalid ("
                    + cpuThresholdPercent + ") — using 80.0");
                cpuThresholdPercent = 80.0;
            }
            cpuActionCooldownMs   = v.positiveLong("cpu_monitor.cooldown_seconds",
                cpu.getLong("cooldown_seconds", 60L), 60L) * 1_000L;
            cpuGcOnThreshold      = cpu.getBoolean("gc_on_threshold", true);
            cpuNotifyOnThreshold  = cpu.getBoolean("notify", false);
            String m              = cpu.getString("message", "");
            // An empty or missing message keeps the current text rather than blanking it.
            if (m != null && !m.isEmpty()) cpuThresholdMessage = m;
        }

        ConfigurationSection cg = cfg.getConfigurationSection("crash_guardian");
        if (cg != null) {
            crashGuardianEnabled  = cg.getBoolean("enabled", true);
            maxErrorsPerWindow    = v.positiveInt("crash_guardian.max_errors",
                cg.getInt("max_errors", 20), 20);
            // Converted to milliseconds, which startTasks later divides by 50 to get reset ticks.
            errorWindowMs         = v.positiveLong("crash_guardian.window_seconds",
                cg.getLong("window_seconds", 60L), 60L) * 1_000L;
            autoDisableEnabled    = cg.getBoolean("auto_disable", true);
            String m              = cg.getString("message", "");
            if (m != null && !m.isEmpty()) autoDisableMessage = m;
        }

        ConfigurationSection wd = cfg.getConfigurationSection("watchdog");
        if (wd != null) {
            watchdogEnabled    = wd.getBoolean("enabled", true);
            watchdogTimeoutMs  = v.positiveLong("watchdog.timeout_seconds",
                wd.getLong("timeout_seconds", 30L), 30L) * 1_000L;
            // The check interval is independent of the timeout; a check longer than the timeout
            // delays detection by up to one check period.
            watchdogCheckMs    = v.positiveLong("watchdog.check_seconds",
                wd.getLong("check_seconds", 5L), 5L) * 1_000L;
        }

        ConfigurationSection pr = cfg.getConfigurationSection("thread_profiler");
        if (pr != null) {
            profilerEnabled = pr.getBoolean("enabled", true);
        }
    }

    /**
     * Returns null when no module is registered as "notifications", when it has another type, or
     * when it is disabled.
     */
    private NotificationModule notifs() {
        Module m = plugin.moduleManager().all().get("notifications");
        return (m instanceof NotificationModule && m.isEnabled()) ? (NotificationModule) m : null;
    }

    // ── Inner class: CrashLogHandler ──────────────────────────────────────────

    /**
     * Installed on the JUL root logger. Intercepts WARNING-or-higher records
     * that look like plugin exceptions and counts them per plugin.
     * The actual counting is delegated to {@link CpuStabilizerModule#trackPluginError}.
     */
    final class CrashLogHandler extends Handler {

        /**
         * Called on whatever thread logged the record, so everything it touches must be
         * thread-safe.
         */
        @Override
        public void publish(LogRecord record) {
            if (!running) return;
            if (record == null) return;
            // Only WARNING (900) and SEVERE (1000) records count, per the standard JUL level
            // values.
            if (record.getLevel().intValue() < Level.WARNING.intValue()) return;

            String pluginName = extractPluginName(record);
            if (pluginName != null) {
                trackPluginError(pluginName);
            }
        }

        /**
         * The handler holds no buffer or resource, so there is nothing to flush or close.
         */
        @Override public void flush() { }
        @Override public void close() { }

        /**
         * The patterns are tried in a fixed order and the first match wins; the raw message is
         * used, not parameters substituted into it.
         */
        private String extractPluginName(LogRecord record) {
            // 1. Regex patterns against the message string.
            String msg = record.getMessage();
            if (msg != null) {
                Matcher m = PAT_EVENT.matcher(msg);
                if (m.find()) return m.group(1);
                m = PAT_TASK.matcher(msg);
                if (m.find()) return m.group(1);
                m = PAT_ENABLE.matcher(msg);
                if (m.find()) return m.group(1);
                m = PAT_TIMER.matcher(msg);
                if (m.find()) return m.group(1);
            }

            // 2. Fall back to the logger's name mapped to a loaded plugin.
            //    Only use this when the record carries an exception (heuristic
            //    that it was raised by plugin code, not just a plugin logging info).
            String loggerName = record.getLoggerName();
            // Requiring a throwable keeps plain warnings from a plugin's own logger out of the
            // count.
            if (loggerName != null && !loggerName.isEmpty() && record.getThrown() != null) {
                Plugin p = Bukkit.getPluginManager().getPlugin(loggerName);
                if (p != null) return p.getName();
            }

            return null;
        }
    }
}
