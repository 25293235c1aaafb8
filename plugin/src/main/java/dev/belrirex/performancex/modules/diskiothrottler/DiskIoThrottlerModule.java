/*
 * Counts chunk unloads that request a save in one-second windows measured by the system clock, and
 * turns that rate into a budget check that can switch off world auto-save. The event handler and a
 * repeating task every 40 ticks share the window counters through atomics and volatile fields. The
 * task also closes windows that went quiet, compares the last full-window count with the budget,
 * and sets the throttling and deferring flags. It disables auto-save only in worlds that had it on
 * and records their UUIDs so restoring touches just those. Restoring happens once usage falls
 * below the defer threshold, 200 ticks after suppression, or on disable, and each transition fires
 * a webhook.
 */
package dev.belrirex.performancex.modules.diskiothrottler;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.hosting.SharedHostingDetector;
import dev.belrirex.performancex.core.module.AbstractModule;
import dev.belrirex.performancex.core.scheduler.TaskHandle;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.world.ChunkUnloadEvent;

/**
 * Disk I/O Throttler Module.
 *
 * <p>Counts how many chunks are unloaded with a save request per second
 * ({@link ChunkUnloadEvent#isSaveChunk()}). When the rate exceeds the configured
 * {@code max_chunk_saves_per_second} budget, the module temporarily suppresses world auto-save.
 * Normal auto-save resumes once the rate drops below the defer threshold, or after a fixed delay.
 */
public final class DiskIoThrottlerModule extends AbstractModule implements Listener {

    public static final String ID = "disk-io-throttler";

    private int      maxChunkSavesPerSecond;
    private int      deferThresholdPercent;
    private boolean  forceSharedHostingMode;
    private boolean  throttleAutoSave;
    private boolean  logThrottleEvents;

    /**
     * Saves counted in the window that is still open; it only becomes visible through
     * lastSavesPerSecond when that window is closed.
     */
    private final AtomicInteger savesThisSecond  = new AtomicInteger(0);
    private final AtomicLong    lastWindowReset  = new AtomicLong(System.currentTimeMillis());
    /**
     * Count from the most recently closed window; every pressure check and every public getter
     * reads this value.
     */
    private volatile int        lastSavesPerSecond = 0;
    private volatile boolean    throttlingActive   = false;
    private volatile boolean    deferringWrites    = false;
    private volatile boolean    autoSaveSuppressed = false;
    /**
     * UUIDs of worlds this module switched off, so restoring never re-enables auto-save that was
     * already off beforehand.
     */
    private final Set<UUID>     suppressedWorlds   = ConcurrentHashMap.newKeySet();

    private TaskHandle monitorTask;
    private TaskHandle resetTask;

    public DiskIoThrottlerModule(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String id()          { return ID; }
    @Override public String displayName() { return "Disk I/O Throttler"; }

    @Override
    protected void onEnable() throws Exception {
        // Config must be read before the listener and monitor start, because both use the budget
        // and threshold fields.
        readConfig();
        Bukkit.getPluginManager().registerEvents(this, plugin);
        scheduleMonitor();
        plugin.getLogger().info("[DiskIoThrottler] max=" + maxChunkSavesPerSecond
                + " saves/s | shared-hosting-mode=" + isSharedHostingMode());
    }

    @Override
    protected void onDisable() throws Exception {
        HandlerList.unregisterAll(this);
        if (monitorTask != null) monitorTask.cancel();
        if (resetTask   != null) resetTask.cancel();
        // Runs after the tasks are cancelled so that the module never leaves worlds with auto-save
        // turned off once it is disabled.
        restoreAutoSave();
    }

    @Override
    public void reload() { readConfig(); }

    private void readConfig() {
        FileConfiguration cfg = plugin.configManager().getModuleConfig(ID);
        forceSharedHostingMode = cfg.getBoolean("force_shared_hosting_mode", false);
        throttleAutoSave       = cfg.getBoolean("throttle_auto_save", true);
        logThrottleEvents      = cfg.getBoolean("log_throttle_events", false);

        ConfigValidator v = new ConfigValidator(plugin.getLogger(), ID);
        deferThresholdPercent = v.rangeInt("defer_threshold_percent",
                cfg.getInt("defer_threshold_percent", 80), 0, 100);

        // Shared hosting gets a tighter default budget, 20 instead of 80; forceSharedHostingMode
        // has to be set above because isSharedHostingMode reads it.
        int defaultMax = isSharedHostingMode() ? 20 : 80;
        maxChunkSavesPerSecond = v.positiveInt("max_chunk_saves_per_second",
                cfg.getInt("max_chunk_saves_per_second", defaultMax), defaultMax);
    }

    // ── Chunk save hook ───────────────────────────────────────────────────────

    /**
     * Counts every chunk that is unloaded with a save request, in one-second windows.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onChunkUnload(ChunkUnloadEvent event) {
        if (!event.isSaveChunk()) return;

        long now = System.currentTimeMillis();
        // Only the window start is checked here; a window may have lasted well over a second
        // before it gets closed.
        long windowAge = now - lastWindowReset.get();

        // lastSavesPerSecond changes here, on the first save after a window has lasted at
        // least 1000 ms, or in the monitor when a window has closed without further saves.
        if (windowAge >= 1000L) {
            // Previous window closed — record count and start fresh
            lastWindowReset.set(now);
            // The save that closes the old window is the first save of the new one, so the counter
            // restarts at 1, not 0.
            lastSavesPerSecond = savesThisSecond.getAndSet(1);
        } else {
            savesThisSecond.incrementAndGet();
        }
    }

    // ── Monitor task ──────────────────────────────────────────────────────────

    private void scheduleMonitor() {
        monitorTask = plugin.scheduler().repeatGlobal(40L, 40L, new Runnable() {
            @Override
            public void run() {
                evaluatePressure();
            }
        });
    }

    private void evaluatePressure() {
        long now = System.currentTimeMillis();
        // Closes a window that nobody closed through a save; the count restarts at 0 because no
        // save triggered the reset.
        if (now - lastWindowReset.get() >= 1000L) {
            lastWindowReset.set(now);
            lastSavesPerSecond = savesThisSecond.getAndSet(0);
        }
        int saves  = lastSavesPerSecond;
        int budget = maxChunkSavesPerSecond;
        // Integer division: 30 saves against a budget of 40 gives 3000/40 = 75 percent. Unlike
        // usagePercent(), this value is not capped at 100.
        int usagePercent = budget > 0 ? (saves * 100 / budget) : 0;

        // Suppression needs a strict overrun, while restoring needs usage to drop below the
        // threshold. With budget 80 and threshold 80: 90 saves suppresses, 70 saves (87%) keeps
        // the current state, and 50 saves (62%) restores.
        boolean overBudget   = saves > budget;
        boolean nearBudget   = usagePercent >= deferThresholdPercent;

        throttlingActive = overBudget;
        deferringWrites  = nearBudget;

        if (overBudget && throttleAutoSave && !autoSaveSuppressed) {
            suppressAutoSave();
        } else if (!nearBudget && autoSaveSuppressed) {
            restoreAutoSave();
        }
    }

    // ── Auto-save suppression ─────────────────────────────────────────────────

    private void suppressAutoSave() {
        // Keeps the method idempotent, so a second call never disables worlds again or fires a
        // second webhook.
        if (autoSaveSuppressed) return;
        autoSaveSuppressed = true;

        for (World world : Bukkit.getWorlds()) {
            // Worlds that already had auto-save off are neither changed nor recorded.
            if (world.isAutoSave()) {
                world.setAutoSave(false);
                suppressedWorlds.add(world.getUID());
            }
        }

        if (logThrottleEvents) {
            plugin.getLogger().warning("[DiskIoThrottler] I/O budget exceeded ("
                    + lastSavesPerSecond + "/" + maxChunkSavesPerSecond
                    + " saves/s) — auto-save suppressed.");
        }

        // usage_percent comes from the capped getter, so it reads 100 even when the count is above
        // the budget.
        plugin.fireWebhook("disk_io_throttled",
                "saves_per_second", String.valueOf(lastSavesPerSecond),
                "budget",           String.valueOf(maxChunkSavesPerSecond),
                "usage_percent",    String.valueOf(usagePercent()));

        // Restore auto-save after 200 ticks regardless
        plugin.scheduler().runLaterGlobal(200L, new Runnable() {
            @Override
            public void run() {
                // If the monitor already restored auto-save, this check makes the timed restore do
                // nothing.
                if (DiskIoThrottlerModule.this.autoSaveSuppressed) {
                    DiskIoThrottlerModule.this.restoreAutoSave();
                }
            }
        });
    }

    private void restoreAutoSave() {
        if (!autoSaveSuppressed) return;
        autoSaveSuppressed = false;

        for (World world : Bukkit.getWorlds()) {
            // A world is re-enabled only if it was recorded and is still off, so an admin who
            // turned auto-save back on meanwhile is left alone.
            if (suppressedWorlds.remove(world.getUID()) && !world.isAutoSave()) world.setAutoSave(true);
        }
        // Drops UUIDs of recorded worlds that are no longer loaded, so they are not carried into
        // the next suppression.
        suppressedWorlds.clear();

        if (logThrottleEvents) {
            plugin.getLogger().info("[DiskIoThrottler] I/O pressure eased — auto-save restored.");
        }

        plugin.fireWebhook("disk_io_resumed",
                "saves_per_second", String.valueOf(lastSavesPerSecond),
                "budget",           String.valueOf(maxChunkSavesPerSecond));
    }

    // ── Public API ────────────────────────────────────────────────────────────

    public int lastSavesPerSecond() { return lastSavesPerSecond; }
    public boolean isThrottlingActive() { return throttlingActive; }
    public boolean isDeferringWrites() { return deferringWrites; }
    public int maxChunkSavesPerSecond() { return maxChunkSavesPerSecond; }

    /**
     * Capped at 100 for reporting: 120 saves against a budget of 80 gives 150, which is reported
     * as 100.
     */
    public int usagePercent() {
        return maxChunkSavesPerSecond > 0
                ? Math.min(100, lastSavesPerSecond * 100 / maxChunkSavesPerSecond)
                : 0;
    }

    private boolean isSharedHostingMode() {
        return forceSharedHostingMode || SharedHostingDetector.get().isSharedHosting();
    }
}
