/*
 * Lowers each online player's view and simulation distance as server TPS drops and raises it again
 * as TPS recovers, using configured tiers. A repeating global task reads one-minute TPS from the
 * monitor module, picks a tier, and pushes it to every player only when the target changes. A
 * second, optional task moves high-ping players to a capped distance and back. The distance
 * setters and the ping getter are looked up once by reflection, and each call is wrapped so that a
 * missing or failing method never stops the loop. Joins reapply the current target, and disabling
 * restores the defaults.
 */
package dev.belrirex.performancex.modules.viewdistance;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.module.AbstractModule;
import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.modules.monitor.PerformanceMonitorModule;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Adjusts per-player view and simulation distances based on server TPS.
 * Uses the Paper-only {@code Player#setViewDistance(int)} and
 * {@code Player#setSimulationDistance(int)} API via reflection so the plugin
 * still loads on servers without it. Also reduces distances for players
 * with high ping.
 */
public final class ViewDistanceAdjusterModule extends AbstractModule implements Listener {

    public static final String ID = "view-distance-adjuster";

    /**
     * Null when the running server's Player has no such method; every call site checks this field
     * first or relies on the surrounding catch.
     */
    private static final Method SET_VIEW_DISTANCE;
    private static final Method SET_SIMULATION_DISTANCE;
    private static final Method GET_PING;

    static {
        // Each lookup has its own try, so a missing simulation-distance or ping method does not
        // discard a view-distance method that was found.
        Method view = null;
        Method sim = null;
        try {
            view = Player.class.getMethod("setViewDistance", int.class);
        } catch (Throwable ignored) {
        }
        try {
            sim = Player.class.getMethod("setSimulationDistance", int.class);
        } catch (Throwable ignored) {
        }
        SET_VIEW_DISTANCE = view;
        SET_SIMULATION_DISTANCE = sim;

        Method ping = null;
        try {
            ping = Player.class.getMethod("getPing");
        } catch (Throwable ignored) {
        }
        GET_PING = ping;
    }

    // -------- Config-backed state --------

    private long checkIntervalSeconds;
    /**
     * Used when no tier matches, in disabled worlds, and as the fallback for tier entries that
     * omit a distance.
     */
    private int defaultViewDistance;
    private int defaultSimDistance;
    private boolean excludeOps;
    /**
     * Sorted ascending by {@link Tier#tps}. On each check we iterate from the
     * lowest threshold to the highest and use the first tier whose threshold
     * is strictly greater than the current TPS; defaults apply otherwise.
     */
    private final List<Tier> tiers = new ArrayList<Tier>();
    private final Set<String> disabledWorlds = new HashSet<String>();

    /**
     * The ping settings are read from the "per_player_ping" section and used only by checkPing and
     * the cap in applyToPlayer.
     */
    private boolean pingEnabled;
    private long pingCheckIntervalTicks;
    private int pingThresholdMs;
    private int pingViewDistance;
    private int pingSimDistance;

    private TaskHandle checkTask;
    private TaskHandle pingTask;

    /**
     * Volatile, so the join handler and the public accessors see the last target written by check.
     * A value of -1 means no tier has been applied since enable, reload or restoreDefaults, which
     * forces the next check to push to everyone.
     */
    private volatile int currentViewDistance = -1;
    private volatile int currentSimDistance = -1;

    /** UUIDs currently held at ping-reduced distances. */
    private final Set<UUID> pingReduced = ConcurrentHashMap.newKeySet();

    public ViewDistanceAdjusterModule(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String displayName() {
        return "View Distance Adjuster";
    }

    @Override
    protected void onEnable() throws Exception {
        // The module still registers and schedules its tasks without the API; applyToPlayer then
        // returns at once, so nothing changes.
        if (SET_VIEW_DISTANCE == null) {
            plugin.getLogger().warning("[ViewDistanceAdjuster] Per-player view distance API not "
                    + "found (requires Paper 1.16+). Module is loaded but will have no effect.");
        }

        readConfig();
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
        startTask();
    }

    @Override
    public void reload() {
        // Stopping first cancels the old tasks before readConfig changes the intervals. readConfig
        // also resets the current distances to -1, so the first check after a reload reapplies
        // them to all players even if the tier is unchanged.
        stopTask();
        readConfig();
        startTask();
    }

    @Override
    protected void onDisable() throws Exception {
        // Order matters: stopTask empties pingReduced before restoreAll runs, so the defaults are
        // applied without the ping cap.
        HandlerList.unregisterAll(this);
        stopTask();
        restoreAll();
        currentViewDistance = -1;
        currentSimDistance = -1;
    }

    // -------- Events --------

    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerJoin(PlayerJoinEvent event) {
        // The values are read into locals so both come from one snapshot. If they are still -1, no
        // check has run yet and the joining player keeps the server's own distance.
        int v = currentViewDistance;
        int s = currentSimDistance;
        if (v > 0) {
            applyToPlayer(event.getPlayer(), v, s);
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerQuit(PlayerQuitEvent event) {
        // Forgetting the player means a rejoin starts uncapped until the next ping check sees high
        // ping again.
        pingReduced.remove(event.getPlayer().getUniqueId());
    }

    // -------- Tasks --------

    private void startTask() {
        // Seconds are converted to ticks at 20 per second, so the default of 10 seconds gives a
        // first run and a period of 200 ticks.
        long periodTicks = checkIntervalSeconds * 20L;
        checkTask = plugin.scheduler().repeatGlobal(periodTicks, periodTicks, new Runnable() {
            @Override
            public void run() {
                check();
            }
        });

        // The ping task is scheduled only if ping handling is enabled and a ping method exists.
        if (pingEnabled && GET_PING != null) {
            pingTask = plugin.scheduler().repeatGlobal(
                    pingCheckIntervalTicks, pingCheckIntervalTicks, new Runnable() {
                        @Override
                        public void run() {
                            checkPing();
                        }
                    });
        }
    }

    private void stopTask() {
        if (checkTask != null) {
            checkTask.cancel();
            checkTask = null;
        }
        if (pingTask != null) {
            pingTask.cancel();
            pingTask = null;
        }
        pingReduced.clear();
    }

    private void check() {
        PerformanceMonitorModule monitor = monitor();
        // Without an enabled monitor, TPS is taken as 20.0. That is not below any default
        // threshold, so the defaults apply.
        double tps = monitor != null ? monitor.snapshot().tps1m : 20.0;

        int targetView = defaultViewDistance;
        int targetSim = defaultSimDistance;
        // tiers is sorted ascending by threshold; first tier with tps < threshold wins.
        for (int i = 0; i < tiers.size(); i++) {
            Tier t = tiers.get(i);
            if (tps < t.tps) {
                targetView = t.viewDistance;
                targetSim = t.simDistance;
                break;
            }
        }

        // Skipping unchanged targets avoids calling the setters for every player on each period.
        if (targetView == currentViewDistance && targetSim == currentSimDistance) {
            return;
        }
        currentViewDistance = targetView;
        currentSimDistance = targetSim;

        final int fv = targetView;
        final int fs = targetSim;
        for (Player p : Bukkit.getOnlinePlayers()) {
            applyToPlayer(p, fv, fs);
        }
    }

    private void applyToPlayer(Player player, int view, int sim) {
        if (SET_VIEW_DISTANCE == null) {
            return;
        }
        // An excluded operator is never touched, including on restore.
        if (excludeOps && player.isOp()) {
            return;
        }
        // World names are compared in lower case to match the lower-cased set built in readConfig.
        if (disabledWorlds.contains(player.getWorld().getName().toLowerCase())) {
            view = defaultViewDistance;
            sim = defaultSimDistance;
        }

        // The cap only lowers distances. With a tier of 4 and a ping view of 6, the player stays
        // at 4.
        if (pingReduced.contains(player.getUniqueId())) {
            view = Math.min(view, pingViewDistance);
            sim = Math.min(sim, pingSimDistance);
        }

        try {
            SET_VIEW_DISTANCE.invoke(player, view);
        } catch (Throwable ignored) {
        }

        // A simulation distance of zero or less is not sent.
        if (SET_SIMULATION_DISTANCE != null && sim > 0) {
            try {
                SET_SIMULATION_DISTANCE.invoke(player, sim);
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Only changes of state trigger a setter: add returns true only for a newly high-ping player,
     * and remove returns true only for one that was reduced. Steady players are not touched on
     * each pass.
     */
    private void checkPing() {
        if (GET_PING == null) {
            return;
        }
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (excludeOps && p.isOp()) {
                continue;
            }
            if (disabledWorlds.contains(p.getWorld().getName().toLowerCase())) {
                continue;
            }

            // A negative ping means the call failed, and that player is left as is for this pass.
            int ping = getPlayerPing(p);
            if (ping < 0) {
                continue;
            }

            UUID uid = p.getUniqueId();
            // Example: a threshold of 200 with ping 250, a current view of 8 and a ping view of 6
            // sets the view to 6. With no tier applied yet (-1), the ping values are used
            // directly.
            if (ping > pingThresholdMs) {
                if (pingReduced.add(uid)) {
                    int v = currentViewDistance > 0
                            ? Math.min(currentViewDistance, pingViewDistance)
                            : pingViewDistance;
                    int s = currentSimDistance > 0
                            ? Math.min(currentSimDistance, pingSimDistance)
                            : pingSimDistance;
                    try {
                        SET_VIEW_DISTANCE.invoke(p, v);
                    } catch (Throwable ignored) {
                    }
                    if (SET_SIMULATION_DISTANCE != null && s > 0) {
                        try {
                            SET_SIMULATION_DISTANCE.invoke(p, s);
                        } catch (Throwable ignored) {
                        }
                    }
                }
            } else {
                if (pingReduced.remove(uid)) {
                    // The player goes back to the current tier, or to the defaults if none has
                    // been applied yet.
                    int v = currentViewDistance > 0 ? currentViewDistance : defaultViewDistance;
                    int s = currentSimDistance > 0 ? currentSimDistance : defaultSimDistance;
                    try {
                        SET_VIEW_DISTANCE.invoke(p, v);
                    } catch (Throwable ignored) {
                    }
                    if (SET_SIMULATION_DISTANCE != null && s > 0) {
                        try {
                            SET_SIMULATION_DISTANCE.invoke(p, s);
                        } catch (Throwable ignored) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns -1 if the call or the cast to Integer fails, which checkPing treats as unknown.
     */
    private static int getPlayerPing(Player player) {
        try {
            return (Integer) GET_PING.invoke(player);
        } catch (Throwable ignored) {
            return -1;
        }
    }

    private void restoreAll() {
        if (SET_VIEW_DISTANCE == null) {
            return;
        }
        for (Player p : Bukkit.getOnlinePlayers()) {
            // applyToPlayer skips ops when excluded, so players this module never changed are left
            // alone. Players in disabled worlds get the defaults too, lifting a reduction carried in.
            applyToPlayer(p, defaultViewDistance, defaultSimDistance);
        }
    }

    private PerformanceMonitorModule monitor() {
        // Gives null unless the "monitor" entry is a PerformanceMonitorModule and is enabled, so
        // check falls back to 20.0 TPS.
        Object o = plugin.moduleManager().all().get("monitor");
        return o instanceof PerformanceMonitorModule && ((PerformanceMonitorModule) o).isEnabled()
                ? (PerformanceMonitorModule) o : null;
    }

    // -------- Accessors --------

    public int currentViewDistance() {
        return currentViewDistance;
    }

    public int currentSimDistance() {
        return currentSimDistance;
    }

    /**
     * Reports only whether the view-distance setter was found; the simulation and ping methods may
     * still be absent.
     */
    public boolean isPaperApi() {
        return SET_VIEW_DISTANCE != null;
    }

    /**
     * Unlike onDisable, this leaves pingReduced and the tasks as they are. Capped players keep
     * their ping limit, and the next check reapplies a tier because the current distances are
     * reset to -1.
     */
    public void restoreDefaults() {
        restoreAll();
        currentViewDistance = -1;
        currentSimDistance = -1;
    }

    // -------- Config --------

    private void readConfig() {
        FileConfiguration cfg = plugin.configManager().getModuleConfig(ID);
        ConfigValidator v = new ConfigValidator(plugin.getLogger(), ID);

        // The validator receives the raw value and a fallback of 10. The result becomes the check
        // period in seconds.
        checkIntervalSeconds = v.positiveLong(
                "check_interval_seconds", cfg.getLong("check_interval_seconds", 10L), 10L);
        defaultViewDistance = v.positiveInt(
                "default_view_distance", cfg.getInt("default_view_distance", 10), 10);
        defaultSimDistance = v.positiveInt(
                "default_simulation_distance", cfg.getInt("default_simulation_distance", 8), 8);
        excludeOps = cfg.getBoolean("exclude_operators", false);

        tiers.clear();
        List<?> rawTiers = cfg.getList("tiers");
        if (rawTiers != null) {
            for (Object raw : rawTiers) {
                // List entries read from YAML are maps, so each is wrapped in a section. Other
                // entries are skipped silently. A tier missing "tps" gets 20.0, so it matches
                // whenever TPS is below 20.
                if (raw instanceof Map) {
                    raw = new YamlConfiguration().createSection("tier", (Map<?, ?>) raw);
                }
                if (!(raw instanceof ConfigurationSection)) {
                    continue;
                }
                ConfigurationSection sec = (ConfigurationSection) raw;
                double tps = sec.getDouble("tps", 20.0);
                int view = sec.getInt("view_distance", defaultViewDistance);
                int sim = sec.getInt("simulation_distance", defaultSimDistance);
                tiers.add(new Tier(tps, view, sim));
            }
        }
        // These built-in tiers are used if the list is missing or has no usable map entries.
        if (tiers.isEmpty()) {
            tiers.add(new Tier(15.0, 4, 4));
            tiers.add(new Tier(17.0, 6, 5));
            tiers.add(new Tier(19.0, 8, 6));
        }
        // Sorting by threshold is what makes the first match in check the lowest threshold above
        // the current TPS, whatever order the YAML uses.
        Collections.sort(tiers, new Comparator<Tier>() {
            @Override
            public int compare(Tier a, Tier b) {
                return Double.compare(a.tps, b.tps);
            }
        });

        // Per-player ping config
        ConfigurationSection pingCfg = cfg.getConfigurationSection("per_player_ping");
        if (pingCfg != null) {
            pingEnabled = pingCfg.getBoolean("enabled", false);
            // The ping interval is kept at 20 ticks or more, and both ping distances at 2 or more.
            // The threshold has no bound.
            pingCheckIntervalTicks = Math.max(
                    20L, pingCfg.getLong("check_interval_ticks", 100L));
            pingThresholdMs = pingCfg.getInt("high_ping_threshold_ms", 200);
            pingViewDistance = Math.max(2, pingCfg.getInt("view_distance", 6));
            pingSimDistance = Math.max(2, pingCfg.getInt("simulation_distance", 4));
        } else {
            pingEnabled = false;
            pingCheckIntervalTicks = 100L;
            pingThresholdMs = 200;
            pingViewDistance = 6;
            pingSimDistance = 4;
        }

        // Disabled worlds
        disabledWorlds.clear();
        for (String w : cfg.getStringList("disabled_worlds")) {
            if (w != null) {
                disabledWorlds.add(w.toLowerCase());
            }
        }

        // Resetting here makes reload act like a fresh start: ping reductions are forgotten and
        // the next check pushes the target to everyone.
        currentViewDistance = -1;
        currentSimDistance = -1;
        pingReduced.clear();
    }

    /**
     * Immutable threshold entry. Both distances are raised to at least 2, so a configured 0 or 1
     * becomes 2 and the sim > 0 checks always pass for tier values.
     */
    private static final class Tier {
        final double tps;
        final int viewDistance;
        final int simDistance;

        Tier(double tps, int viewDistance, int simDistance) {
            this.tps = tps;
            this.viewDistance = Math.max(2, viewDistance);
            this.simDistance = Math.max(2, simDistance);
        }
    }
}
