/*
 * Enforces a per-player cooldown on portal events, cancelling any attempt made too soon after that
 * player's last allowed use and sending them a chat message. The listener reads the shared
 * lastPortalUse map and the activeCooldownMultiplier, which checkLag raises while the monitor
 * module reports low one-minute TPS, and purgeStale periodically drops old timestamps. readConfig
 * must run before startTasks because startTasks decides from lagAwareEnabled whether to schedule
 * the lag check, so enable and reload both follow a stop, read, start order. The number of
 * cancelled attempts is kept for diagnostics.
 */
package dev.belrirex.performancex.modules.portallimiter;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.module.AbstractModule;
import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.modules.monitor.PerformanceMonitorModule;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.bukkit.ChatColor;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerPortalEvent;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;

/**
 * Portal Limiter — prevents spamming of nether, end, or gateway portals
 * by enforcing a per-player cooldown. Blocks portal use if the player has
 * used a portal too recently.
 *
 * <h3>Config keys</h3>
 * <pre>
 * cooldown_seconds    : 5    # seconds between portal uses
 * message             : "&cPlease wait before using another portal."
 * portals:
 *   nether  : true
 *   end     : true
 *   gateway : true
 * lag_aware:
 *   enabled          : true
 *   tps_threshold    : 15.0  # TPS below this applies the multiplier
 *   cooldown_multiplier: 2.0
 * disabled_worlds: []
 * </pre>
 */
public final class PortalLimiterModule extends AbstractModule implements Listener {

    public static final String ID = "portal-limiter";

    /** Map of player UUID -> last portal use time. */
    private final ConcurrentHashMap<UUID, Long> lastPortalUse = new ConcurrentHashMap<UUID, Long>();

    /**
     * Runs purgeStale off the main thread, concurrently with listener writes to the
     * ConcurrentHashMap.
     */
    private TaskHandle cleanupTask;
    /**
     * Stays null when lag awareness is disabled, which stopTasks tolerates.
     */
    private TaskHandle lagCheckTask;

    /* ---- config ---- */
    private long cooldownMs = 5000L;
    private String cooldownMessage = "&cPlease wait before using another portal.";
    private boolean netherEnabled = true;
    private boolean endEnabled = true;
    private boolean gatewayEnabled = true;
    private boolean lagAwareEnabled = true;
    private double lagTpsThreshold = 15.0;
    private double lagCooldownMultiplier = 2.0;
    private final Set<String> disabledWorlds = new HashSet<String>();

    /**
     * Written by checkLag and readConfig and read by the event listener, so volatile makes each
     * new value visible to the thread handling portal events.
     */
    private volatile double activeCooldownMultiplier = 1.0;
    /**
     * Incremented once per cancelled portal attempt and read through portalsBlocked().
     */
    private final AtomicLong portalsBlocked = new AtomicLong(0L);

    public PortalLimiterModule(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String id()          { return ID; }

    @Override
    public String displayName() { return "Portal Limiter"; }

    @Override
    protected void onEnable() throws Exception {
        readConfig();
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
        startTasks();
    }

    @Override
    public void reload() {
        // Timestamps in lastPortalUse are deliberately left in place, so cooldowns already running
        // survive a reload.
        stopTasks();
        readConfig();
        startTasks();
    }

    @Override
    protected void onDisable() throws Exception {
        // Unregistering first means no further event can add to the map after it is cleared below.
        HandlerList.unregisterAll(this);
        stopTasks();
        lastPortalUse.clear();
    }

    /* ----------------------------------------------------------------
     * Scheduler tasks.
     * ---------------------------------------------------------------- */

    private void startTasks() {
        if (lagAwareEnabled) {
            // At 20 ticks per second this re-evaluates the multiplier every ten seconds, so a TPS
            // drop takes up to that long to lengthen cooldowns.
            lagCheckTask = plugin.scheduler().repeatGlobal(200L, 200L, new Runnable() {
                @Override
                public void run() {
                    checkLag();
                }
            });
        }
        // One pass per 1200 ticks, the one-minute interval that purgeStale's cutoff comment
        // assumes.
        cleanupTask = plugin.scheduler().repeatAsync(1200L, 1200L, new Runnable() {
            @Override
            public void run() {
                purgeStale();
            }
        });
    }

    private void stopTasks() {
        if (lagCheckTask != null) {
            lagCheckTask.cancel();
            lagCheckTask = null;
        }
        if (cleanupTask != null) {
            cleanupTask.cancel();
            cleanupTask = null;
        }
    }

    /* ----------------------------------------------------------------
     * Portal listener — enforce cooldown.
     * ---------------------------------------------------------------- */

    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onPlayerPortal(final PlayerPortalEvent event) {
        // Runs at LOW priority with ignoreCancelled, so a portal cancelled here is not seen by
        // handlers that also ignore cancelled events, such as the portal cache listener at HIGH.
        final TeleportCause cause = event.getCause();

        // Skip portal types that are disabled.
        if (cause == TeleportCause.NETHER_PORTAL && !netherEnabled) {
            return;
        }
        if (cause == TeleportCause.END_PORTAL && !endEnabled) {
            return;
        }
        if (cause == TeleportCause.END_GATEWAY && !gatewayEnabled) {
            return;
        }
        if (cause != TeleportCause.NETHER_PORTAL
                && cause != TeleportCause.END_PORTAL
                && cause != TeleportCause.END_GATEWAY) {
        }

        // Check world exclusions.
        if (event.getPlayer().getWorld() != null) {
            final String worldName = event.getPlayer().getWorld().getName().toLowerCase();
            // Both sides are lowercased, so matching against disabled_worlds ignores case.
            if (disabledWorlds.contains(worldName)) {
                return;
            }
        }

        // Exempt players with bypass permission.
        if (event.getPlayer().hasPermission("performancex.bypass.portallimit")) {
            return;
        }

        final UUID uuid = event.getPlayer().getUniqueId();
        final long now = System.currentTimeMillis();
        // Example: a 5000 ms base cooldown while TPS is below the threshold with multiplier 2.0
        // gives 10000 ms; otherwise the multiplier is 1.0 and it stays 5000 ms.
        final long effectiveCooldown = (long) (cooldownMs * activeCooldownMultiplier);

        final Long last = lastPortalUse.get(uuid);
        // A player with no entry always passes, and a blocked attempt leaves the stored time
        // unchanged, so the wait is measured from the last allowed use rather than the last try.
        if (last != null && now - last < effectiveCooldown) {
            event.setCancelled(true);
            portalsBlocked.incrementAndGet();

            // Send message to player.
            final String msg = ChatColor.translateAlternateColorCodes('&', cooldownMessage);
            // Colour codes written with '&' are converted on every send, so the raw config string
            // is kept as is.
            event.getPlayer().sendMessage(msg);
            return;
        }

        // Record the portal use.
        lastPortalUse.put(uuid, now);
    }

    /* ----------------------------------------------------------------
     * Lag-aware cooldown adjustment.
     * ---------------------------------------------------------------- */

    private void checkLag() {
        // When no usable monitor exists the multiplier falls back to 1.0, so cooldowns never stay
        // raised without fresh TPS data.
        final PerformanceMonitorModule monitor = monitor();
        if (monitor == null) {
            this.activeCooldownMultiplier = 1.0;
            return;
        }
        final double tps = monitor.snapshot().tps1m;
        // Example: with threshold 15.0, a reading of 14.2 selects the configured multiplier, while
        // exactly 15.0 keeps 1.0 because the comparison is strict.
        this.activeCooldownMultiplier = tps < lagTpsThreshold
            ? lagCooldownMultiplier
            : 1.0;
    }

    /* ----------------------------------------------------------------
     * Cleanup tasks.
     * ---------------------------------------------------------------- */

    private void purgeStale() {
        // With a 5-second cooldown, entries last used more than 10 seconds ago are dropped at the
        // next one-minute pass. The cutoff is twice the base cooldown, or the lag-multiplied
        // cooldown if that is longer.
        final long cutoff = System.currentTimeMillis() - (long) (cooldownMs * Math.max(2.0, lagCooldownMultiplier));
        final Iterator<Map.Entry<UUID, Long>> it = lastPortalUse.entrySet().iterator();
        while (it.hasNext()) {
            // Entries stamped before the cutoff are removed; a player removed here simply passes
            // their next portal check as a first use.
            if (it.next().getValue() < cutoff) {
                it.remove();
            }
        }
    }

    /* ----------------------------------------------------------------
     * Metrics / diagnostics.
     * ---------------------------------------------------------------- */

    public long portalsBlocked() {
        return portalsBlocked.get();
    }

    /* ----------------------------------------------------------------
     * Helpers.
     * ---------------------------------------------------------------- */

    private PerformanceMonitorModule monitor() {
        // Looks the monitor up by the id "monitor" on every call and returns null if it is absent,
        // of another type, or disabled.
        final Object candidate = plugin.moduleManager().all().get("monitor");
        return (candidate instanceof PerformanceMonitorModule
                    && ((PerformanceMonitorModule) candidate).isEnabled())
            ? (PerformanceMonitorModule) candidate
            : null;
    }

    private void readConfig() {
        final org.bukkit.configuration.file.FileConfiguration cfg =
                plugin.configManager().getModuleConfig(ID);
        final ConfigValidator validator = new ConfigValidator(plugin.getLogger(), ID);

        // The cooldown is stored in milliseconds, so a validated value of 5 becomes 5000.
        final int cooldownSeconds = validator.positiveInt("cooldown_seconds", cfg.getInt("cooldown_seconds", 5), 5);
        this.cooldownMs = cooldownSeconds * 1000L;
        this.cooldownMessage = cfg.getString("message", "&cPlease wait before using another portal.");

        // A missing portals section resets all three flags to true, so removing it before a reload
        // does not keep earlier false values.
        final ConfigurationSection portals = cfg.getConfigurationSection("portals");
        if (portals != null) {
            this.netherEnabled = portals.getBoolean("nether", true);
            this.endEnabled = portals.getBoolean("end", true);
            this.gatewayEnabled = portals.getBoolean("gateway", true);
        } else {
            this.netherEnabled = true;
            this.endEnabled = true;
            this.gatewayEnabled = true;
        }

        // As with portals, a missing lag_aware section restores the defaults of enabled, 15.0 TPS
        // and multiplier 2.0.
        final ConfigurationSection lag = cfg.getConfigurationSection("lag_aware");
        if (lag != null) {
            this.lagAwareEnabled = lag.getBoolean("enabled", true);
            this.lagTpsThreshold = validator.positiveDouble("lag_aware.tps_threshold", lag.getDouble("tps_threshold", 15.0), 15.0);
            this.lagCooldownMultiplier = validator.positiveDouble("lag_aware.cooldown_multiplier", lag.getDouble("cooldown_multiplier", 2.0), 2.0);
        } else {
            this.lagAwareEnabled = true;
            this.lagTpsThreshold = 15.0;
            this.lagCooldownMultiplier = 2.0;
        }

        // Clearing before refilling means worlds removed from the list stop being skipped after a
        // reload, and names are lowercased to match the listener's lookup.
        this.disabledWorlds.clear();
        final List<String> worlds = cfg.getStringList("disabled_worlds");
        for (final String w : worlds) {
            if (w != null) disabledWorlds.add(w.toLowerCase());
        }

        // Resetting here stops a raised multiplier from surviving a reload that turns lag
        // awareness off; if it stays on, the next checkLag pass sets it again.
        this.activeCooldownMultiplier = 1.0;
    }
}
