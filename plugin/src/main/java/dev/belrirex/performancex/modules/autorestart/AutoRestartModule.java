/*
 * Schedules server restarts from the module config and carries them out. readConfig fills the
 * fields; scheduleNext then queues warning tasks and one final task on the global scheduler, and
 * startTpsCheckTask adds a once-per-second watcher that can queue a lag restart. Every path ends
 * in executeRestart, which may wait for a running backup or abort and reschedule if an admin is
 * online. Otherwise it notifies, fires the webhook and dispatches the console command a second
 * later. Pending task handles share one list, so reload, disable and the manual triggers can
 * cancel them all before queuing new ones.
 */
package dev.belrirex.performancex.modules.autorestart;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.module.AbstractModule;
import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.libs.kyori.adventure.text.Component;
import dev.belrirex.performancex.libs.kyori.adventure.text.minimessage.MiniMessage;
import dev.belrirex.performancex.libs.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import dev.belrirex.performancex.modules.autobackup.AutoBackupModule;
import dev.belrirex.performancex.modules.autorestart.commands.RestartSubcommand;
import dev.belrirex.performancex.modules.itemclear.ClearSchedule;
import dev.belrirex.performancex.modules.monitor.PerformanceMonitorModule;
import dev.belrirex.performancex.modules.notifications.NotificationModule;
import dev.belrirex.performancex.modules.notifications.NotificationType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

public final class AutoRestartModule extends AbstractModule {

    /**
     * Used both as this module's id and as the key for its own config in readConfig.
     */
    public static final String ID = "auto-restart";

    @Override public String id()          { return ID; }
    @Override public String displayName() { return "Auto Restart"; }

    // ─── State ───────────────────────────────────────────────────────────────

    private final List<TaskHandle> scheduled = new ArrayList<>();
    /**
     * Captured at construction and treated as the server start when measuring uptime for the
     * minimum-uptime rule.
     */
    private final long bootTime = System.currentTimeMillis();

    /**
     * Replaced on every readConfig; a NONE mode means scheduleNext queues nothing.
     */
    private ClearSchedule schedule        = new ClearSchedule();
    private String        restartCommand  = "restart";

    // Launcher mode: instead of running a command, writes a marker file and
    // stops the server — the launcher script watches for the file and restarts.
    private boolean launcherMode        = false;
    /**
     * A relative name is resolved against the process working directory.
     */
    private String  launcherMarkerFile  = ".restart";

    // Sorted descending
    private final List<Long> warningSecondsAhead = new ArrayList<>();

    private String warningMessage = "";
    private String finalMessage   = "";

    // Safety
    private long    minUptimeMs             = 300_000L;
    private boolean cancelIfAdminOnline     = false;
    private String  adminPermission         = "performancex.admin";

    // TPS auto-restart trigger
    private boolean tpsTriggerEnabled          = false;
    private double  tpsTriggerBelow            = 8.0;
    private int     tpsTriggerSustainedMinutes = 5;
    private int     tpsTriggerMinPlayersOnline = 0;
    private int     tpsTriggerWarningSeconds   = 60;
    private String  tpsTriggerMessage =
            "<red>Server restarting due to sustained lag. Please reconnect shortly.";

    // How many 1-second ticks the TPS has been below the threshold consecutively
    private int consecutiveLowTpsTicks = 0;

    // Repeating task that checks TPS every second
    private TaskHandle tpsCheckTask = null;

    public AutoRestartModule(PerformanceXPlugin plugin) {
        super(plugin);
    }

    // ─── Lifecycle ───────────────────────────────────────────────────────────

    @Override
    protected void onEnable() throws Exception {
        // Config must be read first because scheduleNext and startTpsCheckTask depend on the
        // fields it sets.
        readConfig();
        scheduleNext();
        startTpsCheckTask();
        // Subcommand registration is skipped when there is no root command.
        if (plugin.rootCommand() != null) {
            plugin.rootCommand().register(new RestartSubcommand(plugin));
        }
    }

    @Override
    public void reload() {
        // Old tasks are cancelled before the config is reread, so no restart from the previous
        // schedule survives alongside the new one.
        cancelScheduled();
        stopTpsCheckTask();
        readConfig();
        scheduleNext();
        startTpsCheckTask();
    }

    @Override
    protected void onDisable() throws Exception {
        cancelScheduled();
        stopTpsCheckTask();
        try {
            // Failures while unregistering are swallowed so disabling still completes.
            if (plugin.rootCommand() != null) plugin.rootCommand().unregister("restart");
        } catch (Throwable ignored) {}
    }

    // ─── Config loading ──────────────────────────────────────────────────────

    private void readConfig() {
        FileConfiguration cfg = plugin.configManager().getModuleConfig(ID);

        schedule       = ClearSchedule.parse(cfg.getString("schedule", ""));
        restartCommand = cfg.getString("command", "restart");

        warningSecondsAhead.clear();
        // Entries that parse to zero, such as "abc" or "0s", are dropped; duplicates are kept and
        // each queues its own warning.
        for (String w : cfg.getStringList("warnings")) {
            long secs = parseDurationToSeconds(w);
            if (secs > 0) warningSecondsAhead.add(secs);
        }
        // Descending order makes scheduleNext queue the furthest warning first, e.g. [60, 300, 10]
        // becomes [300, 60, 10].
        java.util.Collections.sort(warningSecondsAhead, java.util.Collections.<Long>reverseOrder());

        ConfigurationSection msgs = cfg.getConfigurationSection("messages");
        // When the messages section is missing, both messages keep their earlier values.
        if (msgs != null) {
            warningMessage = msgs.getString("warning", "");
            finalMessage   = msgs.getString("final", "");
        }

        ConfigurationSection safety = cfg.getConfigurationSection("safety");
        if (safety != null) {
            // Configured in seconds and stored in milliseconds to match System.currentTimeMillis
            // differences, e.g. 300 becomes 300000.
            minUptimeMs         = safety.getLong("min_uptime_seconds", 300) * 1000L;
            cancelIfAdminOnline = safety.getBoolean("cancel_if_admin_online", false);
            adminPermission     = safety.getString("admin_permission", "performancex.admin");
        }

        // Launcher mode — stops the server cleanly so the launcher script can restart it,
        // without relying on the Bukkit "restart" console command.
        ConfigurationSection launcher = cfg.getConfigurationSection("launcher");
        if (launcher != null) {
            launcherMode       = launcher.getBoolean("enabled", false);
            launcherMarkerFile = launcher.getString("marker_file", ".restart");
        } else {
            // Set explicitly so that removing the launcher section and reloading turns launcher
            // mode off.
            launcherMode = false;
        }

        // TPS auto-restart trigger
        tpsTriggerEnabled          = cfg.getBoolean("tps_trigger.enabled", false);
        tpsTriggerBelow            = cfg.getDouble("tps_trigger.tps_below", 8.0);
        // Read in minutes; the TPS check converts it into one-second samples.
        tpsTriggerSustainedMinutes = cfg.getInt("tps_trigger.sustained_minutes", 5);
        tpsTriggerMinPlayersOnline = cfg.getInt("tps_trigger.min_players_online", 0);
        tpsTriggerWarningSeconds   = cfg.getInt("tps_trigger.warning_before_seconds", 60);
        tpsTriggerMessage          = cfg.getString("tps_trigger.message",
                "<red>Server restarting due to sustained lag. Please reconnect shortly.");
    }

    /**
     * Cancels every pending warning, restart and backup-wait task, then empties the list. Failures
     * are ignored per handle so one bad handle does not stop the rest.
     */
    private void cancelScheduled() {
        for (TaskHandle h : scheduled) {
            try { h.cancel(); } catch (Throwable ignored) {}
        }
        scheduled.clear();
    }

    // ─── TPS auto-restart ────────────────────────────────────────────────────

    private void startTpsCheckTask() {
        // With the trigger disabled no task starts, and tpsCheckTask stays null for
        // stopTpsCheckTask.
        if (!tpsTriggerEnabled) return;
        // Counting restarts from zero on every start, so a reload never carries over low samples.
        consecutiveLowTpsTicks = 0;
        // An initial delay and period of 20 ticks give one sample per second on a 20 TPS server.
        tpsCheckTask = plugin.scheduler().repeatGlobal(20L, 20L, new Runnable() {
            @Override public void run() {
                try {
                    PerformanceMonitorModule monitor = monitorModule();
                    // Without an enabled monitor module the sample is skipped and the counter is
                    // left unchanged.
                    if (monitor == null) return;
                    // Uses the one-minute TPS average from the monitor snapshot.
                    double tps = monitor.snapshot().tps1m;
                    if (tps < tpsTriggerBelow) {
                        consecutiveLowTpsTicks++;
                        // The check runs once per second
                        final int ticksNeeded = tpsTriggerSustainedMinutes * 60;
                        // Example: 5 minutes needs 300 samples, so TPS must stay below the
                        // threshold for 300 consecutive checks; any sample at or above it resets
                        // the count.
                        if (consecutiveLowTpsTicks >= ticksNeeded) {
                            final int online = Bukkit.getOnlinePlayers().size();
                            // A limit of 0 means any player count; otherwise the restart only
                            // fires when online players are at or below the limit. Example: with a
                            // limit of 5 and 8 players online it keeps waiting, and since the
                            // counter is not reset it retries on every following low sample.
                            if (tpsTriggerMinPlayersOnline == 0 || online <= tpsTriggerMinPlayersOnline) {
                                // Reset before triggering so another lag restart needs a full new
                                // sustained period.
                                consecutiveLowTpsTicks = 0;
                                triggerTpsRestart();
                            }
                        }
                    } else {
                        consecutiveLowTpsTicks = 0;
                    }
                } catch (Throwable ignored) {}
            }
        });
    }

    private void stopTpsCheckTask() {
        if (tpsCheckTask != null) {
            try { tpsCheckTask.cancel(); } catch (Throwable ignored) {}
            tpsCheckTask = null;
        }
    }

    private void triggerTpsRestart() {
        try {
            // The message is MiniMessage markup, converted to a legacy section-coded string for
            // broadcastMessage. Any conversion failure skips the broadcast, but the restart is
            // still scheduled.
            final Component msg = MiniMessage.miniMessage().deserialize(tpsTriggerMessage);
            final String plain  = LegacyComponentSerializer.legacySection().serialize(msg);
            Bukkit.broadcastMessage(plain);
        } catch (Throwable ignored) {}
        // Multiplied in long arithmetic; 60 seconds gives 1200 ticks, and a value of 0 is raised
        // to 1 tick below.
        final long warnTicks = (long) tpsTriggerWarningSeconds * 20L;
        // Added to the shared list so reload or disable can cancel the pending lag restart.
        scheduled.add(plugin.scheduler().runLaterGlobal(Math.max(1L, warnTicks), new Runnable() {
            @Override public void run() { executeRestart(0L); }
        }));
    }

    private PerformanceMonitorModule monitorModule() {
        // Looked up under "monitor"; returns null when missing, of another type, or disabled.
        Object o = plugin.moduleManager().all().get("monitor");
        return (o instanceof PerformanceMonitorModule && ((PerformanceMonitorModule) o).isEnabled())
                ? (PerformanceMonitorModule) o : null;
    }

    // ─── Scheduling ───────────────────────────────────────────────────────────

    private void scheduleNext() {
        // NONE turns off scheduled restarts only; manual and TPS restarts still work.
        if (schedule.mode() == ClearSchedule.Mode.NONE) return;

        // Compared with the wall clock as epoch milliseconds, so a time already past gives a zero
        // delay.
        long when    = schedule.nextRunMillis(0L);
        long delayMs = Math.max(0, when - System.currentTimeMillis());

        // Enforce minimum uptime: if the restart would fire before the server has
        // been up for minUptimeMs, push it forward so it fires at minUptimeMs.
        if (System.currentTimeMillis() - bootTime + delayMs < minUptimeMs) {
            // Example for intervals: with 60 s of uptime, a 300 s minimum and the next run in 30
            // s, 90 s is under 300 s, so the delay becomes 240 s and the restart lands exactly at
            // 300 s of uptime.
            if (schedule.mode() == ClearSchedule.Mode.INTERVAL) {
                // For intervals, recalculate from the safe-start time
                delayMs = minUptimeMs - (System.currentTimeMillis() - bootTime);
                if (delayMs < 0) delayMs = schedule.intervalMs();
            } else {
                // Otherwise, take the next run after the minimum uptime is reached
                long adjustedWhen = schedule.nextRunMillis(
                        System.currentTimeMillis() + minUptimeMs - (System.currentTimeMillis() - bootTime));
                // The argument works out to bootTime plus minUptimeMs, so the next run is computed
                // from the moment the minimum uptime is reached.
                delayMs = Math.max(0, adjustedWhen - System.currentTimeMillis());
            }
        }

        // Converts milliseconds to ticks at 50 ms per tick, with a floor of 1 tick; e.g. 120000 ms
        // becomes 2400 ticks.
        long delayTicks = Math.max(1L, delayMs / 50L);

        // Warnings are only queued when the notifications module is enabled; the final restart is
        // queued either way.
        NotificationModule notifs = notifications();

        // Schedule warnings (from furthest to nearest)
        if (notifs != null) {
            for (final long ahead : warningSecondsAhead) {
                long aheadMs     = ahead * 1000L;
                // Warnings that would fall at or before now are skipped, e.g. a 300 s warning with
                // a 120 s delay.
                if (aheadMs >= delayMs) continue;
                // Example: a 120000 ms delay with a 60 s warning fires the warning at (120000 -
                // 60000) / 50 = 1200 ticks.
                long warnDelayTicks = Math.max(1L, (delayMs - aheadMs) / 50L);
                final String timeStr = humanise(ahead);
                scheduled.add(plugin.scheduler().runLaterGlobal(warnDelayTicks, new Runnable() {
                    @Override public void run() {
                        if (!warningMessage.isEmpty()) {
                            notifs.notifyAll(NotificationType.SYSTEM,
                                    warningMessage.replace("{time}", timeStr));
                        }
                        // The webhook fires even when the warning message is empty.
                        plugin.fireWebhook("restart_warning", "time", timeStr);
                    }
                }));
            }
        }

        // Schedule the final restart
        scheduled.add(plugin.scheduler().runLaterGlobal(delayTicks, new Runnable() {
            @Override public void run() {
                executeRestart(0L);
            }
        }));
    }

    // ─── Execute ─────────────────────────────────────────────────────────────

    /** @param waitStartMs  timestamp when the backup-delay wait started (0 on first call) */
    private void executeRestart(final long waitStartMs) {
        // If a backup is running and behaviour is "delay", wait for it to finish
        final AutoBackupModule backup = backupModule();
        // The backup wait applies only when the backup module is enabled, a backup is running, and
        // its restart behaviour is "delay".
        if (backup != null
                && backup.getProgress().isActive()
                && "delay".equalsIgnoreCase(backup.getRestartBehavior())) {
            int maxDelay = backup.getMaxRestartDelaySeconds();
            // The first call records the current time; retries pass the original start, so waited
            // time accumulates across checks.
            long startMs = waitStartMs > 0 ? waitStartMs : System.currentTimeMillis();
            long waitedSecs = (System.currentTimeMillis() - startMs) / 1000L;
            // A limit of 0 or less waits indefinitely. Example: with a limit of 60 the check
            // repeats about every 10 s, and once 60 s have passed the restart proceeds.
            if (maxDelay <= 0 || waitedSecs < maxDelay) {
                String limitStr = maxDelay > 0 ? maxDelay + "s" : "unlimited";
                plugin.getLogger().info("[AutoRestart] Backup in progress — delaying restart"
                        + " (waited " + waitedSecs + "s, limit " + limitStr + ").");
                final long capturedStart = startMs;
                // 200 ticks gives a 10-second recheck; the handle goes in the shared list, so
                // reload or a new trigger stops the wait.
                scheduled.add(plugin.scheduler().runLaterGlobal(200L, new Runnable() {
                    @Override public void run() { executeRestart(capturedStart); }
                }));
                return;
            }
            plugin.getLogger().warning("[AutoRestart] Backup delay limit (" + maxDelay
                    + "s) exceeded — proceeding with restart.");
        }

        // Checked after the backup wait, so an admin who joins during the wait still cancels the
        // restart.
        if (cancelIfAdminOnline) {
            for (Player p : Bukkit.getOnlinePlayers()) {
                if (p.hasPermission(adminPermission)) {
                    plugin.getLogger().info("Auto-restart cancelled: admin "
                            + p.getName() + " is online.");
                    // Clears all pending tasks, including other warnings, then queues the next
                    // regular schedule window; a manual or lag restart cancelled here is not
                    // queued again.
                    cancelScheduled();
                    scheduleNext(); // reschedule for next window
                    return;
                }
            }
        }

        NotificationModule notifs = notifications();
        if (notifs != null && !finalMessage.isEmpty()) {
            notifs.notifyAll(NotificationType.SYSTEM, finalMessage);
        }

        plugin.fireWebhook("restart");

        if (launcherMode) {
            // Write marker file and stop cleanly — launcher script picks it up
            plugin.getLogger().info("Launcher mode: writing restart marker → " + launcherMarkerFile);
            try {
                // createNewFile leaves an existing marker in place and returns false; only IO
                // errors are logged.
                new java.io.File(launcherMarkerFile).createNewFile();
            } catch (java.io.IOException e) {
                plugin.getLogger().warning("Could not write launcher restart marker: " + e.getMessage());
            }
        } else {
            plugin.getLogger().info("Executing auto-restart command: " + restartCommand);
        }

        // Execute after 1 second so the broadcast goes out first
        plugin.scheduler().runLaterGlobal(20L, new Runnable() {
            @Override public void run() {
                // Launcher mode always dispatches "stop" so the launcher script handles the
                // restart. This task is not in the shared list, so cancelScheduled cannot stop it
                // once it is queued.
                String cmd = launcherMode ? "stop" : restartCommand;
                try { Bukkit.dispatchCommand(Bukkit.getConsoleSender(), cmd); }
                catch (Throwable t) {
                    plugin.getLogger().severe("Auto-restart command failed: " + t);
                }
            }
        });
    }

    // ─── Public API (called from RestartSubcommand) ──────────────────────────

    /** Trigger a restart in 10 seconds. */
    public void triggerNow(final CommandSender requester) {
        // Replaces any queued restart, regular or one-off, with this one.
        cancelScheduled();
        final long delayMs = 10_000L;

        final NotificationModule notifs = notifications();
        // Fire warnings 10s, 5s and 1s before the restart, then final
        final long[] warnSecs = {10, 5, 1};
        for (int wi = 0; wi < warnSecs.length; wi++) {
            final long ahead = warnSecs[wi];
            long aheadMs = ahead * 1000L;
            // Uses > rather than >=, so the 10 s warning is kept and fires at the 1-tick floor.
            if (aheadMs > delayMs) continue;
            // With 10000 ms, the 10 s warning gives 0 raised to 1 tick, 5 s gives 100 ticks and 1
            // s gives 180 ticks; the restart itself lands at 200 ticks.
            long warnDelayTicks = Math.max(1L, (delayMs - aheadMs) / 50L);
            final String timeStr = humanise(ahead);
            scheduled.add(plugin.scheduler().runLaterGlobal(warnDelayTicks, new Runnable() {
                @Override public void run() {
                    if (notifs != null && !warningMessage.isEmpty()) {
                        notifs.notifyAll(NotificationType.SYSTEM,
                                warningMessage.replace("{time}", timeStr));
                    } else {
                        // Fallback broadcast with legacy colour codes, used when notifications are
                        // off or the warning message is empty.
                        Bukkit.broadcastMessage("§c§l[Restart] §eServer restarting in §f" + timeStr + "§e!");
                    }
                }
            }));
        }

        long delayTicks = Math.max(1L, delayMs / 50L);
        scheduled.add(plugin.scheduler().runLaterGlobal(delayTicks, new Runnable() {
            @Override public void run() { executeRestart(0L); }
        }));
    }

    /** Schedule a one-off restart after the given duration. */
    public void scheduleOneOff(long delayMs, final CommandSender requester) {
        // Cancels the regular schedule too; it is only queued again by reload or by an
        // admin-online reschedule.
        cancelScheduled();

        final NotificationModule notifs = notifications();
        for (int wi = 0; wi < warningSecondsAhead.size(); wi++) {
            final long ahead = warningSecondsAhead.get(wi);
            long aheadMs = ahead * 1000L;
            // Uses the configured warnings, skipping those at or beyond the delay, e.g. a 300 s
            // warning for a 120 s restart.
            if (aheadMs >= delayMs) continue;
            long warnDelayTicks = Math.max(1L, (delayMs - aheadMs) / 50L);
            final String timeStr = humanise(ahead);
            scheduled.add(plugin.scheduler().runLaterGlobal(warnDelayTicks, new Runnable() {
                @Override public void run() {
                    if (notifs != null && !warningMessage.isEmpty()) {
                        notifs.notifyAll(NotificationType.SYSTEM,
                                warningMessage.replace("{time}", timeStr));
                    } else {
                        Bukkit.broadcastMessage("§c§l[Restart] §eServer restarting in §f" + timeStr + "§e!");
                    }
                }
            }));
        }

        // Example: 90000 ms becomes 1800 ticks.
        long delayTicks = Math.max(1L, delayMs / 50L);
        scheduled.add(plugin.scheduler().runLaterGlobal(delayTicks, new Runnable() {
            @Override public void run() { executeRestart(0L); }
        }));
    }

    private NotificationModule notifications() {
        // Returns null unless a module is registered under "notifications" and enabled; callers
        // fall back or skip on null.
        Object o = plugin.moduleManager().all().get("notifications");
        return (o instanceof NotificationModule && ((NotificationModule) o).isEnabled())
                ? (NotificationModule) o : null;
    }

    private AutoBackupModule backupModule() {
        // Looked up under "auto-backup"; null means executeRestart does not wait for a backup.
        Object o = plugin.moduleManager().all().get("auto-backup");
        return (o instanceof AutoBackupModule && ((AutoBackupModule) o).isEnabled())
                ? (AutoBackupModule) o : null;
    }

    // ─── Helpers ─────────────────────────────────────────────────────────────

    /** Parse "5m" → 300, "30s" → 30, "1h" → 3600. */
    public static long parseDurationToSeconds(String s) {
        // Null, blank or unparsable input returns 0, which readConfig treats as no warning.
        if (s == null) return 0L;
        s = s.trim().toLowerCase();
        if (s.isEmpty()) return 0L;
        try {
            char unit = s.charAt(s.length() - 1);
            // A trailing digit means the whole string is the number, so "90" is 90 seconds.
            String num = Character.isDigit(unit) ? s : s.substring(0, s.length() - 1);
            // "5m" parses 5 and returns 300; "5x" parses 5, but the default branch returns 0
            // because x is not a digit; "m" alone fails to parse and returns 0.
            long n = Long.parseLong(num);
            switch (unit) {
                case 's': return n;
                case 'm': return n * 60L;
                case 'h': return n * 3600L;
                default:  return Character.isDigit(unit) ? n : 0L; // bare number = seconds
            }
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /**
     * Formats seconds for warning text: 45 gives "45s", 90 gives "1m 30s", 3600 gives "1h", and
     * 3725 gives "1h 2m", with leftover seconds dropped.
     */
    public static String humanise(long seconds) {
        if (seconds < 60)   return seconds + "s";
        if (seconds < 3600) {
            long m = seconds / 60, s = seconds % 60;
            return s == 0 ? m + "m" : m + "m " + s + "s";
        }
        long h   = seconds / 3600;
        long rem = seconds % 3600;
        long m   = rem / 60;
        return m == 0 ? h + "h" : h + "h " + m + "m";
    }
}
