/*
 * Schedules one server restart per enable from a configured schedule, with log warnings at
 * configured lead times before it. readConfig parses the schedule, safety uptime and warning list
 * (sorted longest first); scheduleNext then turns the next run time into tick delays and registers
 * each warning and the final restart task. Every handle goes into the scheduled list, so onDisable
 * and triggerNow can cancel them all through cancelScheduled. executeRestart optionally creates a
 * marker file and then halts the server from a new thread.
 */
package dev.belrirex.performancex.forge.modules;

import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.forge.ForgeAbstractModule;
import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.ForgeScheduler;
import dev.belrirex.performancex.modules.itemclear.ClearSchedule;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * Forge implementation of the Auto Restart module.
 * <p>
 * At the scheduled time it:
 * <ol>
 *   <li>Optionally touches a marker file (for external launcher scripts).</li>
 *   <li>Calls {@link MinecraftServer#halt(boolean)} to shut down.</li>
 * </ol>
 */
public final class ForgeAutoRestartModule extends ForgeAbstractModule {

    private ClearSchedule schedule;
    private boolean launcherMode;
    private String launcherMarkerFile;
    private final List<Long> warningSecondsAhead = new ArrayList<>();
    private String warningMessage;
    private long minUptimeMs;
    /**
     * Taken when the module object is constructed, so uptime counts from then, not from server
     * start.
     */
    private final long bootTime = System.currentTimeMillis();
    /**
     * Holds every pending warning and restart task; cancelScheduled cancels and empties it.
     */
    private final List<TaskHandle> scheduled = new ArrayList<>();

    public ForgeAutoRestartModule(ForgeScheduler scheduler, ForgeConfig config) {
        super(scheduler, config);
    }

    @Override public String id()          { return "auto-restart"; }
    @Override public String displayName() { return "Auto Restart (Forge)"; }

    @Override
    protected void onEnable() {
        readConfig();
        scheduleNext();
    }

    @Override
    protected void onDisable() {
        cancelScheduled();
    }

    private void readConfig() {
        ForgeConfig cfg = config.moduleConfig("auto-restart");
        this.schedule = ClearSchedule.parse(cfg.getString("schedule", ""));
        this.launcherMode = cfg.getBoolean("launcher.enabled", false);
        this.launcherMarkerFile = cfg.getString("launcher.marker_file", ".restart");
        this.warningMessage = cfg.getString("messages.warning", "Server restarting in {time}!");
        this.minUptimeMs = cfg.getInt("safety.min_uptime_seconds", 300) * 1000L;

        warningSecondsAhead.clear();
        for (String w : cfg.getStringList("warnings")) {
            long secs = parseDurationToSeconds(w);
            // Entries that parse to zero or less, such as "2d", "abc" or "-5m", are dropped.
            if (secs > 0) warningSecondsAhead.add(secs);
        }
        // Sorted descending, so for example 10m, 5m, 30s are scheduled in that order.
        warningSecondsAhead.sort((a, b) -> Long.compare(b, a));
    }

    private void cancelScheduled() {
        for (TaskHandle h : scheduled) {
            try { h.cancel(); } catch (Throwable ignored) {}
        }
        scheduled.clear();
    }

    private void scheduleNext() {
        if (schedule == null || schedule.mode() == ClearSchedule.Mode.NONE) {
            return;
        }

        long now = 0L;
        long when = schedule.nextRunMillis(now);
        // A run time already past gives a delay of 0, which becomes one tick below.
        long delayMs = Math.max(0L, when - System.currentTimeMillis());

        long uptimeMs = System.currentTimeMillis() - bootTime;
        // Only interval schedules are pushed back. With minimum uptime 300 s, uptime 60 s and
        // delay 120 s, 180 s is under 300 s, so the delay becomes one full interval.
        if (uptimeMs + delayMs < minUptimeMs && schedule.mode() == ClearSchedule.Mode.INTERVAL) {
            delayMs = schedule.intervalMs();
        }

        // Uses 50 ms per tick; 90,000 ms becomes 1800 ticks, and anything under 50 ms becomes 1
        // tick.
        long delayTicks = Math.max(1L, delayMs / 50L);

        // Schedule warnings; they are written to the log.
        for (long ahead : warningSecondsAhead) {
            long aheadMs = ahead * 1000L;
            // Warnings at or beyond the restart delay are skipped. With a 600 s delay, a 300 s
            // warning fires after 300,000 ms, that is 6000 ticks.
            if (aheadMs >= delayMs) continue;
            long warnTicks = Math.max(1L, (delayMs - aheadMs) / 50L);
            String timeStr = humanise(ahead);
            TaskHandle h = scheduler.runLaterGlobal(warnTicks,
                    () -> LOGGER.info("[AutoRestart] Server restarting in {}!", timeStr));
            scheduled.add(h);
        }

        TaskHandle finalH = scheduler.runLaterGlobal(delayTicks, this::executeRestart);
        scheduled.add(finalH);
    }

    private void executeRestart() {
        LOGGER.info("[AutoRestart] Executing scheduled restart...");

        if (launcherMode) {
            try {
                // A relative marker path resolves against the process working directory; the
                // result of createNewFile is ignored, so an existing marker is left as it is.
                new File(launcherMarkerFile).createNewFile();
            } catch (Exception e) {
                LOGGER.warn("[AutoRestart] Could not write marker: {}", e.getMessage());
            }
        }

        // Halt on a separate non-daemon thread
        Thread t = new Thread(() -> {
            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            if (server != null) {
                server.halt(false);
            }
        }, "PerformanceX-AutoRestart");
        // A non-daemon thread keeps the JVM from exiting before the halt call has run.
        t.setDaemon(false);
        t.start();
    }

    public void triggerNow() {
        cancelScheduled();
        // Replaces every pending warning and restart with one restart 200 ticks later, ten seconds
        // at 20 ticks per second.
        TaskHandle h = scheduler.runLaterGlobal(200L, this::executeRestart);
        scheduled.add(h);
    }

    private static long parseDurationToSeconds(String s) {
        if (s == null || s.isEmpty()) return 0L;
        s = s.trim().toLowerCase();
        if (s.isEmpty()) return 0L;
        try {
            char unit = s.charAt(s.length() - 1);
            // A string ending in a digit is read as plain seconds; otherwise the last character is
            // the unit. "5m" gives 300, "90" gives 90, and a bare "m" fails parsing and gives 0.
            String num = Character.isDigit(unit) ? s : s.substring(0, s.length() - 1);
            long n = Long.parseLong(num.trim());
            switch (unit) {
                case 'h': return n * 3600L;
                case 'm': return n * 60L;
                case 's': return n;
                default:  return Character.isDigit(unit) ? n : 0L;
            }
        } catch (NumberFormatException ex) { return 0L; }
    }

    /**
     * Values of an hour or more drop leftover seconds: 90 gives "1m 30s", 3600 gives "1h", 3725
     * gives "1h 2m".
     */
    private static String humanise(long seconds) {
        if (seconds < 60) return seconds + "s";
        if (seconds < 3600) {
            long m = seconds / 60, s = seconds % 60;
            return s == 0 ? m + "m" : m + "m " + s + "s";
        }
        long h = seconds / 3600, m = (seconds % 3600) / 60;
        return m == 0 ? h + "h" : h + "h " + m + "m";
    }
}
