/*
 * Limits redstone per block position by handling BlockRedstoneEvent and, when a position is
 * blocked, setting the new current back to the old one. Each event is keyed by packed coordinates,
 * counted in a PulseTracker, and checked against the suppressed map and a per-world or global
 * pulse limit, depending on the mode in effect for that world. A global task can shift activeMode
 * with TPS from the monitor module, while an async task prunes idle trackers and expired
 * suppressions. readConfig runs before the listener is registered and the tasks start, because
 * both read its fields.
 */
package dev.belrirex.performancex.modules.redstonelimiter;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.module.AbstractModule;
import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.modules.monitor.PerformanceMonitorModule;
import dev.belrirex.performancex.modules.redstonelimiter.commands.RedstoneSubcommand;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.block.Block;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockRedstoneEvent;

/**
 * Redstone performance limiter.
 *
 * Operational modes — pick one via {@code mode} in config (default: throttle):
 *
 *  - monitor  : Tracks redstone activity and logs detections.
 *  - throttle : Suppresses locations exceeding the allowed pulse rate.
 *  - disable  : Cancels ALL redstone power updates unconditionally.
 *
 * When {@code lag_aware.enabled} is set, the active mode escalates
 * (monitor → throttle → disable) while TPS is below the threshold and
 * returns to the configured mode once TPS recovers.
 *
 * Notes:
 *  - Clock detection uses a ring-buffer per location, sized by window duration.
 *  - `suppressed` and `trackers` maps are ConcurrentHashMap, since the cleanup
 *    task runs asynchronously.
 *  - `lastEscalationTime` and `lastLogMinuteReset` are volatile and the log
 *    counter is atomic — they may be accessed from multiple threads.
 *  - Per-world overrides (`worlds.<name>.*`) let admins tune mode and pulse
 *    limit per world.
 */
public final class RedstoneLimiterModule extends AbstractModule implements Listener {

    public static final String ID = "redstone-limiter";

    // Per-location pulse trackers — thread-safe for concurrent reads/cleanup
    private final ConcurrentHashMap<Long, PulseTracker> trackers  = new ConcurrentHashMap<Long, PulseTracker>();
    // Suppressed locations with expiry timestamp
    private final ConcurrentHashMap<Long, Long>         suppressed = new ConcurrentHashMap<Long, Long>();

    private TaskHandle lagCheckTask;
    private TaskHandle cleanupTask;

    // --- Config fields ---
    private String  baseMode          = "throttle";
    // Written on the global thread, read from event threads:
    private volatile String activeMode = "throttle";

    /**
     * Reaching this rate (>=) puts a position into suppressed for later events; maxPulsesPerSecond
     * instead blocks only the current event when exceeded (>).
     */
    private int     ppsThreshold         = 15;
    /**
     * Held in milliseconds and used to size new PulseTracker buffers.
     */
    private int     trackingWindowMs     = 5000;
    private long    suppressionDurationMs = 30000L;
    private int     maxPulsesPerSecond   = 10;
    private boolean clearOnBreak         = true;

    private boolean lagAwareEnabled  = true;
    private double  lagTpsThreshold  = 16.0;
    private long    lagCheckIntervalTicks = 200L;
    private long    lagCooldownMs    = 60_000L;

    private boolean logDetections  = true;
    private int     maxLogsPerMinute = 10;
    private boolean includeCoords  = true;

    /**
     * Keys are lower-cased world names; a world with a mode override uses it directly, so lag
     * escalation of activeMode does not reach that world.
     */
    private final Map<String, String>  worldModes       = new HashMap<String, String>();
    private final Map<String, Integer> worldMaxPps      = new HashMap<String, Integer>();
    private final Set<String>          disabledWorlds   = new HashSet<String>();

    // Written/read by different threads → must be atomic
    private final AtomicInteger logCountThisMinute  = new AtomicInteger(0);
    private volatile long        lastLogMinuteReset   = System.currentTimeMillis();
    private volatile long        lastEscalationTime   = 0L;

    public RedstoneLimiterModule(PerformanceXPlugin plugin) { super(plugin); }
    @Override public String id()          { return ID; }
    @Override public String displayName() { return "Redstone Limiter"; }

    /** Switches the active mode one step heavier. */
    public void escalate() {
        // Escalation stops at disable; any other value, including an unrecognised configured mode,
        // is left unchanged.
        if ("monitor".equals(activeMode))      activeMode = "throttle";
        else if ("throttle".equals(activeMode)) activeMode = "disable";
    }

    /** Restores the configured mode. */
    public void deescalate() { activeMode = baseMode; }

    @Override
    protected void onEnable() throws Exception {
        readConfig();
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
        startTasks();
        if (plugin.rootCommand() != null) {
            plugin.rootCommand().register(new RedstoneSubcommand(plugin));
        }
    }

    @Override
    public void reload() {
        // readConfig also resets activeMode to baseMode, so any escalation in effect is dropped on
        // reload.
        stopTasks();
        readConfig();
        startTasks();
    }

    @Override
    protected void onDisable() throws Exception {
        HandlerList.unregisterAll(this);
        stopTasks();
        trackers.clear();
        suppressed.clear();
        try { if (plugin.rootCommand() != null) plugin.rootCommand().unregister("redstone"); } catch (Throwable ignored) {}
    }

    private void startTasks() {
        if (lagAwareEnabled) {
            lagCheckTask = plugin.scheduler().repeatGlobal(
                lagCheckIntervalTicks, lagCheckIntervalTicks,
                new Runnable() { @Override public void run() { checkLag(); } }
            );
        }
        cleanupTask = plugin.scheduler().repeatAsync(1200L, 1200L,
            new Runnable() { @Override public void run() { cleanup(); } });
    }

    private void stopTasks() {
        if (lagCheckTask != null) { lagCheckTask.cancel(); lagCheckTask = null; }
        if (cleanupTask  != null) { cleanupTask.cancel();  cleanupTask  = null; }
    }

    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onRedstone(BlockRedstoneEvent event) {
        Block block = event.getBlock();
        if (block == null) return;

        String worldName = block.getWorld().getName().toLowerCase();
        if (disabledWorlds.contains(worldName)) return;

        // Setting the new current equal to the old one leaves the power level unchanged; disable
        // mode does this for every event before any tracking.
        String mode = worldModes.getOrDefault(worldName, activeMode);

        // Disable mode: hard-cancel everything
        if ("disable".equals(mode)) { event.setNewCurrent(event.getOldCurrent()); return; }

        long key = locationKey(block);

        // Monitor mode counts the pulse and may still add the key to suppressed, but never alters
        // the event itself.
        if ("monitor".equals(mode)) { recordPulse(key, block); return; }

        // Already suppressed?
        Long until = suppressed.get(key);
        // An expired suppression is removed here on first contact rather than waiting for cleanup,
        // and the event continues as throttle.
        if (until != null) {
            if (System.currentTimeMillis() < until) { event.setNewCurrent(event.getOldCurrent()); return; }
            suppressed.remove(key);
        }

        // Throttle mode: record, then suppress if over budget
        PulseTracker tracker = recordPulse(key, block);
        // With defaults (5 s window, limit 10, threshold 15), 55 pulses in the window give 11 pps
        // and this event is blocked. At 75 pulses the rate hits 15, so recordPulse also suppresses
        // the key for 30 s.
        int maxPps = worldMaxPps.getOrDefault(worldName, maxPulsesPerSecond);
        if (tracker.pulsesPerSecond() > maxPps) {
            event.setNewCurrent(event.getOldCurrent());
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        // MONITOR priority with ignoreCancelled means only breaks that went through clear state,
        // so a new component at that position starts from zero.
        if (!clearOnBreak) return;
        long key = locationKey(event.getBlock());
        trackers .remove(key);
        suppressed.remove(key);
    }

    private PulseTracker recordPulse(long key, Block block) {
        // The plain get avoids allocating a tracker per pulse; putIfAbsent makes two threads
        // creating one at once both use the stored tracker.
        PulseTracker tracker = trackers.get(key);
        if (tracker == null) {
            tracker = new PulseTracker(trackingWindowMs);
            PulseTracker existing = trackers.putIfAbsent(key, tracker);
            if (existing != null) tracker = existing;
        }
        tracker.record();

        // Every pulse at or above the threshold pushes the expiry forward, so a running clock
        // stays suppressed; logDetection is called each time.
        if (tracker.pulsesPerSecond() >= ppsThreshold) {
            suppressed.put(key, System.currentTimeMillis() + suppressionDurationMs);
            logDetection(block, tracker.pulsesPerSecond());  // rate-limited inside
        }
        return tracker;
    }

    private void logDetection(Block block, int pps) {
        if (!logDetections) return;
        long now = System.currentTimeMillis();
        // The counter restarts once more than 60 s pass since the last reset; with a limit of 10,
        // the 11th detection in that minute is dropped.
        if (now - lastLogMinuteReset > 60_000L) { logCountThisMinute.set(0); lastLogMinuteReset = now; }
        if (logCountThisMinute.incrementAndGet() > maxLogsPerMinute) return;

        String msg = "Redstone clock detected (" + pps + " pulses/sec)";
        if (includeCoords) {
            msg += " at " + block.getWorld().getName()
                   + " " + block.getX() + "," + block.getY() + "," + block.getZ();
        }
        plugin.getLogger().warning(msg);
    }

    private void checkLag() {
        PerformanceMonitorModule monitor = monitor();
        if (monitor == null) return;
        double tps = monitor.snapshot().tps1m;
        if (tps < lagTpsThreshold) {
            long now = System.currentTimeMillis();
            // One step per cooldown: with base mode monitor and a 60 s cooldown, sustained low TPS
            // gives throttle at the first check and disable on a check more than 60 s later. TPS
            // at or above the threshold restores baseMode at once; without an enabled monitor
            // nothing changes.
            if (now - lastEscalationTime > lagCooldownMs) {
                escalate();
                lastEscalationTime = now;
            }
        } else {
            deescalate();
        }
    }

    /** Evict stale entries so memory doesn't grow unboundedly on busy servers. */
    private void cleanup() {
        long now = System.currentTimeMillis();
        Iterator<Map.Entry<Long, PulseTracker>> it = trackers.entrySet().iterator();
        while (it.hasNext()) {
            // Trackers idle for over twice the window, 10 s by default, are dropped.
            if (now - it.next().getValue().lastPulse() > trackingWindowMs * 2L) it.remove();
        }
        Iterator<Map.Entry<Long, Long>> sit = suppressed.entrySet().iterator();
        while (sit.hasNext()) {
            if (now > sit.next().getValue()) sit.remove();
        }
    }

    private PerformanceMonitorModule monitor() {
        Object o = plugin.moduleManager().all().get("monitor");
        return (o instanceof PerformanceMonitorModule && ((PerformanceMonitorModule) o).isEnabled())
                ? (PerformanceMonitorModule) o : null;
    }

    /** Compact long key encoding a block's 3D position. */
    private static long locationKey(Block block) {
        // x and z are masked to 26 bits and y to 12, so negative two's-complement values fit: x in
        // bits 38–63, z in 12–37, y in 0–11. Example: (1, 64, 2) gives (1<<38)|(2<<12)|64.
        long x = block.getX(), z = block.getZ(), y = block.getY();
        return ((x & 0x3FFFFFFL) << 38) | ((z & 0x3FFFFFFL) << 12) | (y & 0xFFFL);
    }

    private void readConfig() {
        FileConfiguration cfg = plugin.configManager().getModuleConfig(ID);
        ConfigValidator v = new ConfigValidator(plugin.getLogger(), ID);

        baseMode   = cfg.getString("mode", "throttle").toLowerCase();
        activeMode = baseMode;

        // An absent section leaves its fields at their current values, the initialisers on first
        // load or the previous config after reload.
        ConfigurationSection det = cfg.getConfigurationSection("detection");
        if (det != null) {
            ppsThreshold           = v.positiveInt ("detection.pulses_per_second_threshold", det.getInt ("pulses_per_second_threshold", 15), 15);
            // Existing trackers keep the window and buffer size they were built with; only
            // trackers created afterwards use a changed window.
            trackingWindowMs       = v.positiveInt ("detection.tracking_window_seconds",     det.getInt ("tracking_window_seconds",     5),  5) * 1000;
            suppressionDurationMs  = v.positiveLong("detection.suppression_duration_seconds",det.getLong("suppression_duration_seconds", 30L),30L) * 1000L;
        }

        ConfigurationSection thr = cfg.getConfigurationSection("throttle");
        if (thr != null) {
            maxPulsesPerSecond = v.positiveInt ("throttle.max_pulses_per_second", thr.getInt ("max_pulses_per_second", 10), 10);
            clearOnBreak       = thr.getBoolean("clear_on_break", true);
        }

        ConfigurationSection lag = cfg.getConfigurationSection("lag_aware");
        if (lag != null) {
            lagAwareEnabled       = lag.getBoolean("enabled",               true);
            lagTpsThreshold       = v.positiveDouble("lag_aware.tps_threshold",          lag.getDouble("tps_threshold",          16.0), 16.0);
            // Seconds become ticks at 20 per second, so the default 10 s is 200 ticks.
            lagCheckIntervalTicks = v.positiveLong  ("lag_aware.check_interval_seconds", lag.getLong  ("check_interval_seconds", 10L), 10L) * 20L;
            lagCooldownMs         = v.positiveLong  ("lag_aware.cooldown_seconds",       lag.getLong  ("cooldown_seconds",       60L), 60L) * 1000L;
        }

        ConfigurationSection log = cfg.getConfigurationSection("logging");
        if (log != null) {
            logDetections   = log.getBoolean("log_detections", true);
            maxLogsPerMinute = v.positiveInt("logging.max_logs_per_minute", log.getInt("max_logs_per_minute", 10), 10);
            includeCoords   = log.getBoolean("include_coordinates", true);
        }

        worldModes .clear();
        worldMaxPps.clear();
        ConfigurationSection worlds = cfg.getConfigurationSection("worlds");
        if (worlds != null) {
            for (String w : worlds.getKeys(false)) {
                ConfigurationSection ws = worlds.getConfigurationSection(w);
                if (ws == null) continue;
                String wl = w.toLowerCase();
                // Only keys present are stored, so a world section without mode keeps following
                // activeMode.
                if (ws.contains("mode"))
                    worldModes.put(wl, ws.getString("mode", baseMode).toLowerCase());
                if (ws.contains("max_pulses_per_second"))
                    worldMaxPps.put(wl, ws.getInt("max_pulses_per_second", maxPulsesPerSecond));
            }
        }

        disabledWorlds.clear();
        for (String w : cfg.getStringList("disabled_worlds"))
            if (w != null) disabledWorlds.add(w.toLowerCase());
    }

    // --- ring-buffer pulse tracker ---
    // Slot count adapts to the window size: one slot per 50 ms of window,
    // e.g. a 5 s window → 100 slots.

    static final class PulseTracker {
        private final int     windowMs;
        private final long[]  timestamps;
        private int           head  = 0;
        private int           count = 0;

        PulseTracker(int windowMs) {
            this.windowMs    = windowMs;
            // One slot per 50 ms, at least one. Only buffered timestamps are counted, so the rate
            // tops out at slots divided by window seconds: 100 slots over 5 s caps pulsesPerSecond
            // at 20.
            this.timestamps  = new long[Math.max(1, windowMs / 50)];
        }

        /**
         * Synchronized because event handlers record and read while the async cleanup calls
         * lastPulse.
         */
        synchronized void record() {
            long now = System.currentTimeMillis();
            timestamps[head] = now;
            head = (head + 1) % timestamps.length;
            // Once full, head wraps and overwrites the oldest slot while count stays at capacity,
            // so slots 0 to count-1 are always the filled ones.
            if (count < timestamps.length) count++;
        }

        /** Pulses per second, averaged over the last windowMs milliseconds. */
        synchronized int pulsesPerSecond() {
            long now    = System.currentTimeMillis();
            long cutoff = now - windowMs;
            int  active = 0;
            for (int i = 0; i < count; i++) {
                if (timestamps[i] >= cutoff) active++;
            }
            // Normalise to pulses per second
            double seconds = windowMs / 1000.0;
            // Integer truncation: 12 pulses in a 5 s window give 2.4, returned as 2.
            return seconds > 0 ? (int)(active / seconds) : active;
        }

        /** Timestamp of the most recent pulse recorded. */
        synchronized long lastPulse() {
            long max = 0L;
            for (int i = 0; i < count; i++) if (timestamps[i] > max) max = timestamps[i];
            return max;
        }
    }
}
