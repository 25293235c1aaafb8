package dev.belrirex.performancex.modules.ramoptimizer;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.module.AbstractModule;
import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.modules.notifications.NotificationModule;
import dev.belrirex.performancex.modules.notifications.NotificationType;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * Monitors JVM heap usage and triggers GC when thresholds are exceeded.
 *
 * <ul>
 *   <li><b>Hot path:</b> The periodic check task runs off the main thread (async) so it
 *       never interferes with tick performance.  {@code System.gc()} is a JVM hint and is
 *       safe to call from any thread.</li>
 *   <li><b>Scheduled GC:</b> An optional infrequent GC that fires at a fixed interval
 *       regardless of heap usage — useful for smoothing out long-running heap growth on
 *       servers that never reach the threshold.</li>
 *   <li><b>Alert:</b> When heap reaches a critical percentage a notification + webhook is
 *       dispatched so operators know a restart or JVM config change may be needed.</li>
 * </ul>
 *
 * <p>Note: {@code System.gc()} is advisory only.  The JVM may choose to ignore it.
 * For guaranteed memory reclamation administrators should tune JVM GC flags.
 */
public final class RamOptimizerModule extends AbstractModule {

    public static final String ID = "ram-optimizer";

    // ── tasks ────────────────────────────────────────────────────────────
    private TaskHandle checkTask;
    private TaskHandle scheduledGcTask;

    // ── threshold config ─────────────────────────────────────────────────
    private long    checkIntervalTicks = 200L;
    private boolean thresholdGcEnabled = true;
    private int     thresholdPercent = 85;
    private long    thresholdCooldownMs = 120000L;
    private boolean notifyOnThresholdGc = false;
    private String  thresholdMessage = "<yellow>[PerformanceX] <gray>High heap usage ({heap}%) — requesting GC.";

    // ── scheduled GC config ──────────────────────────────────────────────
    private boolean scheduledGcEnabled = false;
    private long    scheduledGcIntervalTicks = 72000L;

    // ── alert config ─────────────────────────────────────────────────────
    private boolean alertEnabled = false;
    private int     alertPercent = 90;
    private long    alertCooldownMs = 300000L;
    private String  alertMessage = "<red>[PerformanceX] <gray>CRITICAL: heap at {heap}%! Consider restarting the server.";

    // ── stats ────────────────────────────────────────────────────────────
    private final AtomicInteger thresholdGcCount  = new AtomicInteger(0);
    private final AtomicInteger scheduledGcCount  = new AtomicInteger(0);
    private final AtomicLong    lastThresholdGcMs = new AtomicLong(0L);
    private final AtomicLong    lastAlertMs       = new AtomicLong(0L);
    /**
     * This is written by the async check task and read by heapPercent and runScheduledGc on other
     * threads.
     */
    private volatile int        lastHeapPercent   = 0;

    public RamOptimizerModule(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String id()          { return ID; }
    @Override public String displayName() { return "RAM Optimizer"; }

    // ── lifecycle ────────────────────────────────────────────────────────

    @Override
    protected void onEnable() throws Exception {
        readConfig();
        startTasks();
    }

    @Override
    public void reload() {
        // Tasks restart with the new intervals. GC counters and cooldown timestamps persist across
        // reloads.
        stopTasks();
        readConfig();
        startTasks();
    }

    @Override
    protected void onDisable() throws Exception {
        stopTasks();
    }

    // ── tasks ────────────────────────────────────────────────────────────

    private void startTasks() {
        // Async check task — never touches a world directly.
        checkTask = plugin.scheduler().repeatAsync(checkIntervalTicks, checkIntervalTicks,
                new Runnable() { @Override public void run() { checkHeap(); } });

        // Scheduled GC task — optional; uses async to avoid blocking the main thread.
        if (scheduledGcEnabled) {
            scheduledGcTask = plugin.scheduler().repeatAsync(scheduledGcIntervalTicks, scheduledGcIntervalTicks,
                    new Runnable() { @Override public void run() { runScheduledGc(); } });
        }
    }

    private void stopTasks() {
        if (checkTask        != null) { checkTask.cancel();        checkTask        = null; }
        if (scheduledGcTask  != null) { scheduledGcTask.cancel();  scheduledGcTask  = null; }
    }

    // ── heap check ───────────────────────────────────────────────────────

    private void checkHeap() {
        Runtime rt  = Runtime.getRuntime();
        long    used = rt.totalMemory() - rt.freeMemory();
        long    max  = rt.maxMemory();
        // Heap use is a percentage of the maximum heap. For example, 3 GiB used of a 4 GiB maximum
        // gives 75. The max <= 0 guard avoids division by zero. Used memory includes uncollected
        // garbage.
        int     pct  = (max <= 0) ? 0 : (int) ((used * 100L) / max);
        lastHeapPercent = pct;

        // ── threshold GC ──
        if (thresholdGcEnabled && pct >= thresholdPercent) {
            long now = System.currentTimeMillis();
            // lastThresholdGcMs starts at 0, so the first check over the threshold fires
            // immediately. After that, it fires at most once per cooldown.
            if (now - lastThresholdGcMs.get() >= thresholdCooldownMs) {
                // The timestamp is recorded before the GC request, so the cooldown is measured
                // from when the GC was requested.
                lastThresholdGcMs.set(now);
                thresholdGcCount.incrementAndGet();
                System.gc();
                if (notifyOnThresholdGc) {
                    // The message is built here with this check's pct, so the notification shows
                    // the value that triggered it even if later checks change it.
                    final String msg = thresholdMessage.replace("{heap}", String.valueOf(pct));
                    // notifyAll() iterates online players and must run on the global (main) thread.
                    plugin.scheduler().runGlobal(new Runnable() {
                        @Override public void run() {
                            NotificationModule notifs = notifs();
                            if (notifs != null) notifs.notifyAll(NotificationType.SYSTEM, msg);
                        }
                    });
                }
                // The webhook fires on every threshold GC, whether or not in-game notification is
                // on.
                plugin.fireWebhook("ram_gc_threshold",
                        "heap_percent", String.valueOf(pct),
                        "threshold",    String.valueOf(thresholdPercent));
            }
        }

        // ── alert ──
        if (alertEnabled && pct >= alertPercent) {
            long now = System.currentTimeMillis();
            if (now - lastAlertMs.get() >= alertCooldownMs) {
                lastAlertMs.set(now);
                final String msg = alertMessage.replace("{heap}", String.valueOf(pct));
                // notifyAll() iterates online players and must run on the global (main) thread.
                plugin.scheduler().runGlobal(new Runnable() {
                    @Override public void run() {
                        NotificationModule notifs = notifs();
                        if (notifs != null) notifs.notifyAll(NotificationType.SYSTEM, msg);
                    }
                });
                plugin.fireWebhook("ram_alert",
                        "heap_percent", String.valueOf(pct),
                        "alert_at",     String.valueOf(alertPercent));
            }
        }
    }

    // ── scheduled GC ─────────────────────────────────────────────────────

    private void runScheduledGc() {
        scheduledGcCount.incrementAndGet();
        System.gc();
        // This reports the percentage from the most recent check, not the heap after this GC. It
        // is 0 if no check has run yet.
        plugin.fireWebhook("ram_gc_scheduled", "heap_percent", String.valueOf(lastHeapPercent));
    }

    // ── public accessors ─────────────────────────────────────────────────

    /** Current heap usage percentage, as of the most recent check cycle. */
    public int heapPercent() { return lastHeapPercent; }

    /** Cumulative number of threshold-triggered GC calls this session. */
    public int thresholdGcCount() { return thresholdGcCount.get(); }

    /** Cumulative number of scheduled GC calls this session. */
    public int scheduledGcCount() { return scheduledGcCount.get(); }

    /** Total GC calls (threshold + scheduled) this session. */
    public int totalGcCount() { return thresholdGcCount.get() + scheduledGcCount.get(); }

    // ── config ───────────────────────────────────────────────────────────

    private void readConfig() {
        FileConfiguration cfg = plugin.configManager().getModuleConfig(ID);
        ConfigValidator v = new ConfigValidator(plugin.getLogger(), ID);

        ConfigurationSection chk = cfg.getConfigurationSection("check");
        if (chk != null) {
            // The setting is in seconds and converted to ticks: 10 s gives 200 ticks. When a
            // section is absent, its fields keep their current values, so on reload they keep the
            // previous settings rather than the defaults.
            checkIntervalTicks = v.positiveLong("check.interval_seconds",
                    chk.getLong("interval_seconds", 10L), 10L) * 20L;
        }

        ConfigurationSection tgc = cfg.getConfigurationSection("threshold_gc");
        if (tgc != null) {
            thresholdGcEnabled  = tgc.getBoolean("enabled", true);
            thresholdPercent    = v.rangeInt("threshold_gc.threshold_percent",
                    tgc.getInt("threshold_percent", 85), 1, 100);
            thresholdCooldownMs = v.positiveLong("threshold_gc.cooldown_seconds",
                    tgc.getLong("cooldown_seconds", 120L), 120L) * 1000L;
            notifyOnThresholdGc = tgc.getBoolean("notify", false);
            String msg = tgc.getString("message", "");
            // An absent or empty message keeps the current template.
            if (msg != null && !msg.isEmpty()) thresholdMessage = msg;
        }

        ConfigurationSection sgc = cfg.getConfigurationSection("scheduled_gc");
        if (sgc != null) {
            scheduledGcEnabled = sgc.getBoolean("enabled", false);
            long intervalMin   = v.positiveLong("scheduled_gc.interval_minutes",
                    sgc.getLong("interval_minutes", 60L), 60L);
            // Minutes are converted to ticks. For example, 60 minutes × 60 × 20 gives 72000 ticks,
            // matching the field default.
            scheduledGcIntervalTicks = intervalMin * 60L * 20L;
        }

        ConfigurationSection al = cfg.getConfigurationSection("alert");
        if (al != null) {
            alertEnabled  = al.getBoolean("enabled", false);
            alertPercent  = v.rangeInt("alert.threshold_percent",
                    al.getInt("threshold_percent", 90), 1, 100);
            alertCooldownMs = v.positiveLong("alert.cooldown_seconds",
                    al.getLong("cooldown_seconds", 300L), 300L) * 1000L;
            String msg = al.getString("message", "");
            if (msg != null && !msg.isEmpty()) alertMessage = msg;
        }
    }

    /** Looks up the notification module; null when it is absent or disabled. */
    private NotificationModule notifs() {
        Object o = plugin.moduleManager().all().get("notifications");
        // This is called inside the global task, so the module's enabled state is read at delivery
        // time.
        return (o instanceof NotificationModule && ((dev.belrirex.performancex.core.module.Module) o).isEnabled()) ? (NotificationModule) o : null;
    }
}
