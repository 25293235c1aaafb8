/*
 * Reads the auto-restart settings, then on enable queues one restart task and a set of log-only
 * warning tasks on the global scheduler. All of these tasks are held in one shared handle list, so
 * disabling or triggerNow can cancel them together. Delays are worked out in milliseconds from the
 * parsed schedule and converted to ticks at 50 ms each. When the restart task fires, it may create
 * the marker file and then halts the current server from a new thread. Warning offsets are read as
 * duration strings such as "5m" and rendered back as short text for the log line.
 */
package dev.belrirex.performancex.forge.legacy.modules;

import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.forge.legacy.LegacyForgeAbstractModule;
import dev.belrirex.performancex.forge.legacy.LegacyForgeConfig;
import dev.belrirex.performancex.forge.legacy.LegacyForgeScheduler;
import dev.belrirex.performancex.modules.itemclear.ClearSchedule;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Scheduled server restart for Forge legacy.
 *
 * <p>Launcher-mode writes a marker file before halting so a wrapping launcher
 * script can restart the JVM. {@code server.halt(false)} stops the process, it
 * doesn't recycle it.
 *
 * <p>Schedule grammar is that of {@link ClearSchedule}.
 *
 * <p>Threading: the halt is issued from a separate non-daemon thread so the
 * calling thread isn't blocked during shutdown.
 */
public final class LegacyForgeAutoRestartModule extends LegacyForgeAbstractModule {

    /**
     * Null or mode NONE means scheduleNext queues nothing at all.
     */
    private ClearSchedule schedule;
    private boolean launcherMode;
    private String launcherMarkerFile;
    /**
     * Warning offsets in seconds, sorted largest first; only positive values are stored.
     */
    private final List<Long> warningSecondsAhead = new ArrayList<>();
    @SuppressWarnings("unused")
    private String warningMessage;
    private long minUptimeMs;

    /**
     * Set at construction, so uptime is counted from when this object was created, not from
     * enable.
     */
    private final long bootTime = System.currentTimeMillis();
    /**
     * Every pending warning and restart handle; cancelScheduled walks this list and empties it.
     */
    private final List<TaskHandle> scheduled = new ArrayList<>();

    public LegacyForgeAutoRestartModule(LegacyForgeScheduler s, LegacyForgeConfig c) { super(s, c); }

    @Override public String id()          { return "auto-restart"; }
    @Override public String displayName() { return "Auto Restart (Forge Legacy)"; }

    @Override protected void onEnable() {
        readConfig();
        scheduleNext();
    }

    @Override protected void onDisable() { cancelScheduled(); }

    private void readConfig() {
        var cfg = config.moduleConfig("auto-restart");
        schedule        = ClearSchedule.parse(cfg.getString("schedule", ""));
        launcherMode    = cfg.getBoolean("launcher.enabled", false);
        launcherMarkerFile = cfg.getString("launcher.marker_file", ".restart");
        warningMessage  = cfg.getString("messages.warning", "Server restarting in {time}!");
        // The long multiply turns seconds into milliseconds, e.g. the default 300 gives 300000.
        minUptimeMs     = cfg.getInt("safety.min_uptime_seconds", 300) * 1000L;

        // Cleared first so that reading the config again does not stack old offsets.
        warningSecondsAhead.clear();
        for (String w : cfg.getStringList("warnings")) {
            long secs = parseDurationToSeconds(w);
            if (secs > 0) warningSecondsAhead.add(secs);
        }
        // Descending order, e.g. "1m", "10m", "30s" become 600, 60, 30.
        warningSecondsAhead.sort((a, b) -> Long.compare(b, a));
    }

    private void cancelScheduled() {
        for (TaskHandle h : scheduled) {
            // A failing cancel is swallowed so the other handles are still cancelled and the list
            // is still cleared.
            try { h.cancel(); } catch (Throwable ignored) {}
        }
        scheduled.clear();
    }

    private void scheduleNext() {
        if (schedule == null || schedule.mode() == ClearSchedule.Mode.NONE) return;

        long when = schedule.nextRunMillis(0L);
        // Clamped to zero, so a time already past gives a one-tick delay rather than a negative
        // one.
        long delayMs = Math.max(0L, when - System.currentTimeMillis());

        // Interval schedules: if the restart would come before min uptime, wait one more interval.
        long uptimeMs = System.currentTimeMillis() - bootTime;
        // Example: min uptime 300000 ms, uptime 10000 ms and delay 60000 ms sum to 70000, which is
        // below the minimum, so the delay becomes one full interval.
        if (uptimeMs + delayMs < minUptimeMs && schedule.mode() == ClearSchedule.Mode.INTERVAL) {
            delayMs = schedule.intervalMs();   // next cycle
        }
        // At 50 ms per tick with a floor of one tick, 90000 ms becomes 1800 ticks and 20 ms
        // becomes 1.
        long delayTicks = Math.max(1L, delayMs / 50L);

        // Warnings
        for (long ahead : warningSecondsAhead) {
            long aheadMs = ahead * 1000L;
            // A warning at or beyond the restart delay is skipped, since its start time has
            // already passed.
            if (aheadMs >= delayMs) continue;
            // Example: a 90000 ms delay and a 60 s warning give (90000 - 60000) / 50 = 600 ticks.
            long warnTicks = Math.max(1L, (delayMs - aheadMs) / 50L);
            String timeStr = humanise(ahead);
            scheduled.add(scheduler.runLaterGlobal(warnTicks,
                    () -> LOGGER.info("[AutoRestart] Server restarting in {}!", timeStr)));
        }

        // Restart task
        scheduled.add(scheduler.runLaterGlobal(delayTicks, this::executeRestart));
    }

    private void executeRestart() {
        LOGGER.info("[AutoRestart] Executing scheduled restart...");
        if (launcherMode) {
            try {
                // The relative path resolves against the process working directory, and an
                // existing file is left as it is.
                new File(launcherMarkerFile).createNewFile();
            } catch (Exception e) {
                // A failed marker write is only logged, and the halt still goes ahead.
                LOGGER.warn("[AutoRestart] Could not write marker: {}", e.getMessage());
            }
        }
        // Fire the server halt on a separate non-daemon thread so the caller of this
        // method (typically the server tick thread) doesn't block during shutdown.
        Thread t = new Thread(() -> {
            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            if (server != null) server.halt(false);
        }, "PerformanceX-AutoRestart");
        // As a non-daemon thread, it keeps the JVM alive until the halt call has run.
        t.setDaemon(false);
        t.start();
    }

    /** Trigger a restart 200 ticks from now, replacing any scheduled tasks. */
    public void triggerNow() {
        // Cancelling first makes a manual trigger replace the schedule and all pending warnings
        // instead of adding to them.
        cancelScheduled();
        scheduled.add(scheduler.runLaterGlobal(200L, this::executeRestart));
    }

    // ── Parsers ────────────

    private static long parseDurationToSeconds(String s) {
        if (s == null || s.isEmpty()) return 0L;
        s = s.trim().toLowerCase();
        if (s.isEmpty()) return 0L;
        try {
            // The last character picks the unit, and a trailing digit means the whole string is
            // plain seconds.
            char unit = s.charAt(s.length() - 1);
            String num = Character.isDigit(unit) ? s : s.substring(0, s.length() - 1);
            long n = Long.parseLong(num.trim());
            return switch (unit) {
                case 's' -> n;
                case 'm' -> n * 60L;
                case 'h' -> n * 3600L;
                // Examples: "90s" gives 90, "5m" 300, "2h" 7200 and "45" 45, while any other
                // suffix such as "3d" gives 0.
                default  -> Character.isDigit(unit) ? n : 0L;
            };
        } catch (NumberFormatException ex) { return 0L; }
    }

    private static String humanise(long seconds) {
        // Examples: 45 gives "45s", 90 gives "1m 30s" and 120 gives "2m".
        if (seconds < 60)   return seconds + "s";
        if (seconds < 3600) {
            long m = seconds / 60, s = seconds % 60;
            return s == 0 ? m + "m" : m + "m " + s + "s";
        }
        // Above an hour, leftover seconds are dropped: 3900 gives "1h 5m" and 3630 gives "1h".
        long h = seconds / 3600, m = (seconds % 3600) / 60;
        return m == 0 ? h + "h" : h + "h " + m + "m";
    }
}
