/*
 * Throttles item moves into and out of hoppers by listening to InventoryMoveItemEvent and
 * cancelling a move that comes too soon after the last allowed move of the same hopper block.
 * readConfig fills the interval, per-world override, disabled-world and claim-skip settings;
 * onEnable reads config, registers the listener, starts tasks and registers the hopper subcommand,
 * while reload restarts only the tasks around a fresh read. The lastTransfer time map is shared
 * between the event handler and an async cleanup task. A lag flag, set by the periodic TPS check
 * or by outside callers, swaps every world's interval for the lag interval.
 */
package dev.belrirex.performancex.modules.hopperlimiter;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.module.AbstractModule;
import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.integrations.GriefDefenderIntegration;
import dev.belrirex.performancex.integrations.GriefPreventionIntegration;
import dev.belrirex.performancex.integrations.LandsIntegration;
import dev.belrirex.performancex.integrations.PlotSquaredIntegration;
import dev.belrirex.performancex.integrations.TownyIntegration;
import dev.belrirex.performancex.integrations.WorldGuardIntegration;
import dev.belrirex.performancex.modules.hopperlimiter.commands.HopperSubcommand;
import dev.belrirex.performancex.modules.monitor.PerformanceMonitorModule;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.block.Hopper;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryMoveItemEvent;

public final class HopperLimiterModule extends AbstractModule implements Listener {

    public static final String ID = "hopper-limiter";

    /**
     * Maps a block key from locationKey to the wall-clock milliseconds of the last move allowed
     * through that hopper; a ConcurrentHashMap because the cleanup task removes entries off the
     * main thread.
     */
    private final ConcurrentHashMap<Long, Long> lastTransfer = new ConcurrentHashMap<>();

    private TaskHandle lagCheckTask;
    private TaskHandle cleanupTask;

    /**
     * In ticks; the handler returns early for values of 8 or less, so the default leaves hoppers
     * unthrottled.
     */
    private int transferIntervalTicks = 8;

    private boolean lagAwareEnabled = false;
    private double lagTpsThreshold = 17.0;
    private int lagTransferIntervalTicks = 16;
    /**
     * Ticks between TPS checks; readConfig multiplies configured seconds by 20, so the default 10
     * seconds becomes 200.
     */
    private long lagCheckIntervalTicks = 200L;

    private int maxHoppersPerChunk = -1;

    private boolean skipInsideLandsClaim;
    private boolean skipInsideGriefPreventionClaim;
    private boolean skipInsideTownyTown;
    private boolean skipInsideGriefDefenderClaim;
    private boolean skipInsideWorldGuardRegion;
    private boolean skipInsidePlotSquaredPlot;

    /**
     * Lowercased world name to interval ticks, used instead of transferIntervalTicks only while
     * the lag throttle is off.
     */
    private final Map<String, Integer> worldIntervals = new HashMap<>();
    private final Set<String> disabledWorlds = new HashSet<>();

    /**
     * Volatile because the lag-check task writes it and the event handler reads it, possibly on
     * different threads. It is also set by /px hoppers throttle and lag-actions, whether or not
     * lag_aware is enabled.
     */
    private volatile boolean lagThrottleActive = false;

    public HopperLimiterModule(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String id() { return ID; }
    @Override public String displayName() { return "Hopper Limiter"; }

    public void activateLagThrottle() { this.lagThrottleActive = true; }
    public void deactivateLagThrottle() { this.lagThrottleActive = false; }
    public boolean isLagThrottleActive() { return lagThrottleActive; }

    /**
     * Config is read before startTasks because startTasks decides from lagAwareEnabled whether to
     * schedule the lag check at all.
     */
    @Override protected void onEnable() throws Exception {
        readConfig();
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
        startTasks();
        if (plugin.rootCommand() != null) {
            plugin.rootCommand().register(new HopperSubcommand(plugin));
        }
    }

    /**
     * The listener stays registered and lastTransfer keeps its entries; only the tasks are rebuilt
     * so a changed lag_aware setting or check interval takes effect.
     */
    @Override public void reload() {
        stopTasks();
        readConfig();
        startTasks();
    }

    @Override protected void onDisable() throws Exception {
        HandlerList.unregisterAll(this);
        // Nulling the handles in stopTasks means a second call after reload or disable cancels
        // nothing twice.
        stopTasks();
        lastTransfer.clear();
        // Any failure while removing the hoppers subcommand is swallowed so disable still
        // completes.
        try { if (plugin.rootCommand() != null) plugin.rootCommand().unregister("hoppers"); } catch (Throwable ignored) {}
    }

    private void startTasks() {
        if (lagAwareEnabled) {
            // Runs checkLag on the global scheduler every lagCheckIntervalTicks, with the first
            // run one interval after start.
            lagCheckTask = plugin.scheduler().repeatGlobal(lagCheckIntervalTicks, lagCheckIntervalTicks, new Runnable() {
                @Override public void run() { checkLag(); }
            });
        }

        // Every 6000 ticks, five minutes at 20 TPS, drops entries whose last allowed move is more
        // than 60 seconds old, which keeps the map from growing with every hopper ever seen.
        cleanupTask = plugin.scheduler().repeatAsync(6000L, 6000L, new Runnable() {
            @Override public void run() {
                long cutoff = System.currentTimeMillis() - 60_000L;
                Iterator<Map.Entry<Long, Long>> it = lastTransfer.entrySet().iterator();
                while (it.hasNext()) {
                    if (it.next().getValue() < cutoff) it.remove();
                }
            }
        });
    }

    private void stopTasks() {
        if (lagCheckTask != null) { lagCheckTask.cancel(); lagCheckTask = null; }
        if (cleanupTask != null) { cleanupTask.cancel(); cleanupTask = null; }
    }

    /**
     * ignoreCancelled means moves already cancelled elsewhere never reach the handler and never
     * stamp a time.
     */
    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onHopperTransfer(InventoryMoveItemEvent event) {
        if (event.getSource() == null) return;
        // Moves where neither inventory is held by a hopper are left alone.
        if (!(event.getSource().getHolder() instanceof Hopper) && !(event.getDestination().getHolder() instanceof Hopper)) return;

        org.bukkit.block.Block hopperBlock = null;
        // When both sides are hoppers the source is the one timed, so in a chain each pushing
        // hopper is paced separately.
        if (event.getSource().getHolder() instanceof Hopper) {
            hopperBlock = ((Hopper) event.getSource().getHolder()).getBlock();
        } else if (event.getDestination().getHolder() instanceof Hopper) {
            hopperBlock = ((Hopper) event.getDestination().getHolder()).getBlock();
        }
        if (hopperBlock == null) return;

        // Lowercased to match the lowercased keys that readConfig stores in disabledWorlds and
        // worldIntervals.
        String worldName = hopperBlock.getWorld().getName().toLowerCase();
        if (disabledWorlds.contains(worldName)) return;

        Location hopperLoc = hopperBlock.getLocation();

        // Each skip flag lets moves inside a protected area pass unthrottled, but only when that
        // integration is loaded, has hopper_limiter enabled and reports the location as inside.
        if (skipInsideLandsClaim) {
            LandsIntegration lands = plugin.integrationManager() != null ? plugin.integrationManager().as("lands", LandsIntegration.class) : null;
            if (lands != null && lands.isModuleEnabled("hopper_limiter") && lands.isInsideClaim(hopperLoc)) return;
        }
        if (skipInsideGriefPreventionClaim) {
            GriefPreventionIntegration gp = plugin.integrationManager() != null ? plugin.integrationManager().as("griefprevention", GriefPreventionIntegration.class) : null;
            if (gp != null && gp.isModuleEnabled("hopper_limiter") && gp.isInsideClaim(hopperLoc)) return;
        }
        if (skipInsideTownyTown) {
            TownyIntegration towny = plugin.integrationManager() != null ? plugin.integrationManager().as("towny", TownyIntegration.class) : null;
            if (towny != null && towny.isModuleEnabled("hopper_limiter") && towny.isInsideClaim(hopperLoc)) return;
        }
        if (skipInsideGriefDefenderClaim) {
            GriefDefenderIntegration gd = plugin.integrationManager() != null ? plugin.integrationManager().as("griefdefender", GriefDefenderIntegration.class) : null;
            if (gd != null && gd.isModuleEnabled("hopper_limiter") && gd.isInsideClaim(hopperLoc)) return;
        }
        if (skipInsideWorldGuardRegion) {
            WorldGuardIntegration wg = plugin.integrationManager() != null ? plugin.integrationManager().as("worldguard", WorldGuardIntegration.class) : null;
            if (wg != null && wg.isModuleEnabled("hopper_limiter") && wg.isInsideRegion(hopperLoc)) return;
        }
        if (skipInsidePlotSquaredPlot) {
            PlotSquaredIntegration ps = plugin.integrationManager() != null ? plugin.integrationManager().as("plotsquared", PlotSquaredIntegration.class) : null;
            if (ps != null && ps.isModuleEnabled("hopper_limiter") && ps.isOnPlot(hopperLoc)) return;
        }

        int interval;
        // While the lag throttle is on, lagTransferIntervalTicks replaces both the global interval
        // and every per-world override.
        if (lagThrottleActive) {
            interval = lagTransferIntervalTicks;
        } else {
            Integer worldInterval = worldIntervals.get(worldName);
            interval = worldInterval != null ? worldInterval : transferIntervalTicks;
        }

        // A negative interval cancels every move without recording a time.
        if (interval < 0) {
            event.setCancelled(true);
            return;
        }

        // Intervals of 8 ticks or fewer return before touching the map, so those hoppers are never
        // cancelled here.
        if (interval <= 8) {
            return;
        }

        long key = locationKey(hopperBlock);
        long now = System.currentTimeMillis();
        // Ticks become milliseconds at 50 ms each, so 16 ticks gives 800 ms; the window is
        // measured in wall-clock time, not in server ticks.
        long intervalMs = (long) interval * 50L;

        Long last = lastTransfer.get(key);
        // A cancelled move does not update the stored time, so the window counts from the last
        // allowed move: last allowed at 1000 ms with an 800 ms window, a move at 1500 is cancelled
        // and one at 1800 passes.
        if (last != null && (now - last) < intervalMs) {
            event.setCancelled(true);
            return;
        }

        lastTransfer.put(key, now);
    }

    private void checkLag() {
        PerformanceMonitorModule monitor = monitor();
        // Without an enabled monitor module the flag keeps whatever value it already had.
        if (monitor == null) return;

        double tps = monitor.snapshot().tps1m;
        // Each check overwrites the flag, so a value set by activateLagThrottle or
        // deactivateLagThrottle lasts only until the next check when lag_aware is enabled.
        lagThrottleActive = (tps < lagTpsThreshold);
    }

    private PerformanceMonitorModule monitor() {
        // Returns null when the monitor id is absent, the entry is not a PerformanceMonitorModule,
        // or that module is disabled.
        Object o = plugin.moduleManager().all().get("monitor");
        return (o instanceof PerformanceMonitorModule && ((PerformanceMonitorModule) o).isEnabled())
                ? (PerformanceMonitorModule) o : null;
    }

    // Packs block coordinates into one long: 26 bits x, 26 bits z, 12 bits y.
    private static long locationKey(org.bukkit.block.Block block) {
        // The world's UID is mixed into the key so hoppers at the same coordinates in different
        // worlds get separate entries.
        java.util.UUID worldId = block.getWorld().getUID();
        long w = worldId.getMostSignificantBits() ^ worldId.getLeastSignificantBits();
        long x = block.getX();
        long z = block.getZ();
        long y = block.getY();
        // x goes in bits 38–63, z in bits 12–37 and y in bits 0–11. Values wrap modulo 2^26 for x
        // and z, and 4096 for y, so y = -64 becomes 4032. Example: x=1, z=2, y=64 gives
        // 274877906944 + 8192 + 64 = 274877915200 before the world bits are XORed in.
        return (((x & 0x3FF_FFFFL) << 38) | ((z & 0x3FF_FFFFL) << 12) | (y & 0xFFFL)) ^ w;
    }

    private void readConfig() {
        FileConfiguration cfg = plugin.configManager().getModuleConfig(ID);
        ConfigValidator v = new ConfigValidator(plugin.getLogger(), ID);

        // A missing key reads as 8, the same value passed to the validator as its fallback.
        transferIntervalTicks = v.positiveInt("transfer_interval_ticks", cfg.getInt("transfer_interval_ticks", 8), 8);

        maxHoppersPerChunk = cfg.getInt("max_hoppers_per_chunk", -1);

        ConfigurationSection lag = cfg.getConfigurationSection("lag_aware");
        // When the lag_aware section is missing these fields keep their previous values, including
        // across a reload; the skip section below behaves the same way.
        if (lag != null) {
            lagAwareEnabled = lag.getBoolean("enabled", false);
            lagTpsThreshold = v.positiveDouble("lag_aware.tps_threshold", lag.getDouble("tps_threshold", 17.0), 17.0);
            lagTransferIntervalTicks = v.positiveInt("lag_aware.lag_transfer_interval_ticks", lag.getInt("lag_transfer_interval_ticks", 16), 16);
            // The validated seconds are multiplied by 20 ticks per second, so 10 seconds becomes a
            // 200-tick check interval.
            lagCheckIntervalTicks = v.positiveLong("lag_aware.check_interval_seconds", lag.getLong("check_interval_seconds", 10), 10L) * 20L;
        }

        ConfigurationSection skip = cfg.getConfigurationSection("skip");
        if (skip != null) {
            skipInsideLandsClaim = skip.getBoolean("inside_lands_claim", false);
            skipInsideGriefPreventionClaim = skip.getBoolean("inside_griefprevention_claim", false);
            skipInsideTownyTown = skip.getBoolean("inside_towny_town", false);
            skipInsideGriefDefenderClaim = skip.getBoolean("inside_griefdefender_claim", false);
            skipInsideWorldGuardRegion = skip.getBoolean("inside_worldguard_region", false);
            skipInsidePlotSquaredPlot = skip.getBoolean("inside_plotsquared_plot", false);
        }

        // Cleared before refilling so a world removed from config loses its override on reload.
        worldIntervals.clear();
        ConfigurationSection worlds = cfg.getConfigurationSection("worlds");
        if (worlds != null) {
            for (String w : worlds.getKeys(false)) {
                ConfigurationSection ws = worlds.getConfigurationSection(w);
                if (ws != null && ws.contains("transfer_interval_ticks")) {
                    // Per-world values fall back to the global interval, which is why
                    // transferIntervalTicks is read before this loop.
                    worldIntervals.put(w.toLowerCase(), v.positiveInt("worlds." + w + ".transfer_interval_ticks",
                            ws.getInt("transfer_interval_ticks", transferIntervalTicks), transferIntervalTicks));
                }
            }
        }

        disabledWorlds.clear();
        for (String w : cfg.getStringList("disabled_worlds")) {
            // Null list entries are skipped; names are lowercased to match the handler's lookup.
            if (w != null) disabledWorlds.add(w.toLowerCase());
        }
    }
}
