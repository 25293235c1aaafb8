/*
 * Switches mob AI on or off according to each mob's distance from the nearest player, in three
 * distance tiers, and can shrink those distances while the server is lagging. A repeating global
 * sweep puts every valid, non-skipped, non-player living entity in each enabled world that has
 * players into a tier. A move handler runs on the region scheduler when a player crosses a chunk
 * boundary and turns AI back on for nearby mobs inside full range. A separate lag check every 200
 * ticks sets the shared volatile multiplier that both paths read. readConfig must run before
 * startTasks, and disabling turns AI back on for every non-player living entity.
 */
package dev.belrirex.performancex.modules.mobaithrottler;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.module.AbstractModule;
import dev.belrirex.performancex.core.module.EntitySkipRules;
import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.modules.mobaithrottler.commands.MobAiSubcommand;
import dev.belrirex.performancex.modules.mobclear.MobFamily;
import dev.belrirex.performancex.modules.monitor.PerformanceMonitorModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.EnderDragon;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Wither;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;

/**
 * AI throttler with tiered activation ranges (full / reduced / no-AI) and
 * optional lag-aware shrinking.
 */
public final class MobAiThrottlerModule extends AbstractModule implements Listener {

    public static final String ID = "mob-ai-throttler";

    /**
     * Key used with the adapter's getInt/setInt to keep each reduced-tier mob's four-step counter
     * between sweeps.
     */
    private static final String PDC_KEY_AI_STATE = "px_ai_state";

    /**
     * Kept so stopTasks can cancel it; null while the tasks are stopped.
     */
    private TaskHandle sweepTask;
    private TaskHandle lagCheckTask;

    // base ranges in blocks
    private int fullAiRange = 32;
    private int reducedAiRange = 48;
    private int noAiRange = 64;

    /**
     * Maps a lower-cased per_family config key to {full, reduced, noAi}. getRanges looks it up by
     * lower-cased MobFamily name and also by the literal key "villager".
     */
    private final Map<String, int[]> familyRanges = new HashMap<>();
    private boolean skipBoss = true;
    private EntitySkipRules skipRules;

    private boolean lagAwareEnabled = true;
    private double lagTpsThreshold = 16.0;
    private double lagRangeMultiplier = 0.6;

    // active multiplier (1.0 = normal, lagRangeMultiplier = shrunk)
    private volatile double activeMultiplier = 1.0;
    /**
     * Only read when startTasks schedules the sweep, so a new value takes effect only after
     * reload.
     */
    private long sweepIntervalTicks = 40L;
    /**
     * Holds lower-cased world names and is compared against lower-cased World names.
     */
    private final Set<String> disabledWorlds = new HashSet<>();

    // Diagnostic counters updated each sweep
    private volatile int lastFullAiCount;
    private volatile int lastReducedAiCount;
    private volatile int lastNoAiCount;

    public MobAiThrottlerModule(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String displayName() {
        return "Mob AI Throttler";
    }

    @Override
    protected void onEnable() throws Exception {
        // Config is read first because startTasks uses sweepIntervalTicks and lagAwareEnabled.
        readConfig();
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
        startTasks();
        if (plugin.rootCommand() != null) {
            plugin.rootCommand().register(new MobAiSubcommand(plugin));
        }
    }

    @Override
    public void reload() {
        // The old tasks are cancelled before rescheduling so their period and lag setting do not
        // keep running alongside the new ones. The listener stays registered.
        stopTasks();
        readConfig();
        startTasks();
    }

    @Override
    protected void onDisable() throws Exception {
        HandlerList.unregisterAll(this);
        // Tasks are stopped before AI is restored so a sweep already queued cannot switch some
        // mobs' AI off again.
        stopTasks();
        restoreAllAi();
        try {
            if (plugin.rootCommand() != null) {
                plugin.rootCommand().unregister("mobai");
            }
        } catch (Throwable ignored) {
        }
    }

    public void shrinkRanges() {
        // Takes effect at the next sweep or move check. If lag-aware mode is on, checkLag
        // overwrites it within 200 ticks.
        activeMultiplier = lagRangeMultiplier;
    }

    public void restoreRanges() {
        activeMultiplier = 1.0;
    }

    public int lastFullAiCount() {
        return lastFullAiCount;
    }

    public int lastReducedAiCount() {
        return lastReducedAiCount;
    }

    public int lastNoAiCount() {
        return lastNoAiCount;
    }

    // player movement

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerMove(PlayerMoveEvent event) {
        Location from = event.getFrom();
        Location to = event.getTo();
        if (to == null)
            return;
        // Shifting right by 4 gives chunk coordinates. For example, x 15 → 16 moves from chunk 0
        // to chunk 1, so the check only runs on chunk crossings and not on every step.
        if ((from.getBlockX() >> 4) == (to.getBlockX() >> 4)
                && (from.getBlockZ() >> 4) == (to.getBlockZ() >> 4)) {
            return;
        }
        final Player player = event.getPlayer();
        // Cloned because the region task runs later, after the event's location object may have
        // changed.
        final Location loc = to.clone();
        plugin.scheduler().runAtRegion(loc, new Runnable() {
            @Override
            public void run() {
                evaluateNearPlayer(player, loc);
            }
        });
    }

    // tasks

    private void startTasks() {
        sweepTask = plugin.scheduler().repeatGlobal(sweepIntervalTicks, sweepIntervalTicks, new Runnable() {
            @Override
            public void run() {
                sweep();
            }
        });
        if (lagAwareEnabled) {
            lagCheckTask = plugin.scheduler().repeatGlobal(200L, 200L, new Runnable() {
                @Override
                public void run() {
                    checkLag();
                }
            });
        } else {
            // Resets any earlier shrink so a reload that turns lag-aware mode off does not leave
            // the ranges reduced.
            activeMultiplier = 1.0;
        }
    }

    private void stopTasks() {
        if (sweepTask != null) {
            sweepTask.cancel();
            sweepTask = null;
        }
        if (lagCheckTask != null) {
            lagCheckTask.cancel();
            lagCheckTask = null;
        }
    }

    // Sweep
    private void sweep() {
        int fullCount = 0;
        int reducedCount = 0;
        int noAiCount = 0;

        // The volatile field is read once so every mob in this sweep uses the same ranges, even if
        // checkLag changes the value part-way through.
        final double mult = activeMultiplier;

        for (World w : Bukkit.getWorlds()) {
            if (disabledWorlds.contains(w.getName().toLowerCase())) {
                continue;
            }
            List<Player> players = w.getPlayers();
            if (players.isEmpty()) {
                continue;
            }

            List<Location> playerLocs = new ArrayList<Location>(players.size());
            for (Player p : players) {
                playerLocs.add(p.getLocation());
            }

            // Each entity is tested only against players in its own world.
            for (LivingEntity mob : w.getLivingEntities()) {
                if (mob instanceof Player)
                    continue;
                if (shouldSkip(mob))
                    continue;

                int[] ranges = getRanges(mob, mult);
                // Ranges are squared so they can be compared with squared distances without a
                // square root. With the defaults that gives 1024, 2304 and 4096.
                int fullSq = ranges[0] * ranges[0];
                int reducedSq = ranges[1] * ranges[1];
                int noAiSq = ranges[2] * ranges[2];

                // Find nearest distance to any player
                double nearestDistSq = nearestPlayerDistSq(mob.getLocation(), playerLocs);

                // Tiers are checked in order and the first match wins. With the defaults, a mob 40
                // blocks away (1600 > 1024, ≤ 2304) lands in the reduced tier.
                if (nearestDistSq <= fullSq) {
                    setMobAi(mob, true);
                    fullCount++;
                } else if (nearestDistSq <= reducedSq) {
                    // Reduced: AI is on for one sweep out of every four
                    int state = plugin.nmsAdapter().getInt(mob, PDC_KEY_AI_STATE);
                    // Negative stored values are clamped to 0 before the counter advances.
                    if (state < 0)
                        state = 0;
                    state = (state + 1) % 4; // cycles 1, 2, 3, 0
                    plugin.nmsAdapter().setInt(mob, PDC_KEY_AI_STATE, state);
                    // AI is on for one sweep in four. With a 40-tick interval, that is 40 ticks on
                    // in every 160.
                    setMobAi(mob, state == 0); // only "true" on state 0
                    reducedCount++;
                } else if (nearestDistSq <= noAiSq) {
                    setMobAi(mob, false);
                    noAiCount++;
                } else {
                    // Beyond no-AI range: leave AI on
                    setMobAi(mob, true);
                }
            }
        }

        // Published only after all worlds are done, so readers never see a half-counted sweep.
        lastFullAiCount = fullCount;
        lastReducedAiCount = reducedCount;
        lastNoAiCount = noAiCount;
    }

    // Player-move eval: re-enable AI cheaply on the player's region if within range

    private void evaluateNearPlayer(Player player, Location loc) {
        // Uses the same single-read multiplier snapshot as the sweep.
        final double mult = activeMultiplier;
        World w = loc.getWorld();
        if (w == null)
            return;
        if (disabledWorlds.contains(w.getName().toLowerCase())) return;
        int chunkX = loc.getBlockX() >> 4;
        int chunkZ = loc.getBlockZ() >> 4;
        // Uses the global no-AI range, not per-family values, plus one chunk of margin. With the
        // defaults: ceil(64 × 1.0 / 16) + 1 = 5, so 11 × 11 chunks are scanned. At 0.6: ceil(38.4
        // / 16) + 1 = 4.
        int chunkRadius = (int) Math.ceil((noAiRange * mult) / 16.0) + 1;

        for (int dx = -chunkRadius; dx <= chunkRadius; dx++) {
            for (int dz = -chunkRadius; dz <= chunkRadius; dz++) {
                int cx = chunkX + dx;
                int cz = chunkZ + dz;
                // Unloaded chunks are skipped so the scan never loads them.
                if (!w.isChunkLoaded(cx, cz))
                    continue;
                for (org.bukkit.entity.Entity e : plugin.nmsAdapter().entitiesInChunk(w.getChunkAt(cx, cz))) {
                    if (!(e instanceof LivingEntity) || e instanceof Player)
                        continue;
                    LivingEntity mob = (LivingEntity) e;
                    if (shouldSkip(mob))
                        continue;
                    int[] ranges = getRanges(mob, mult);
                    int fullSq = ranges[0] * ranges[0];
                    // The distance is measured to this player only, unlike the sweep, which uses
                    // the nearest of all players.
                    double distSq = distanceSq(loc, mob.getLocation());
                    // This path only switches AI on. Mobs outside full range keep their current
                    // state until the next sweep puts them in a tier.
                    if (distSq <= fullSq) {
                        setMobAi(mob, true);
                    }
                }
            }
        }
    }

    // Lag check

    private void checkLag() {
        // With no enabled monitor module, the multiplier keeps whatever value it last had.
        PerformanceMonitorModule monitor = monitor();
        if (monitor == null)
            return;
        // Uses the one-minute TPS average. Any value below the threshold shrinks the ranges, and
        // any value at or above it restores them.
        double tps = monitor.snapshot().tps1m;
        if (tps < lagTpsThreshold) {
            activeMultiplier = lagRangeMultiplier;
        } else {
            activeMultiplier = 1.0;
        }
    }

    /**
     * Runs over every world, including disabled ones, so no mob is left without AI when the module
     * stops.
     */
    private void restoreAllAi() {
        for (World w : Bukkit.getWorlds()) {
            for (LivingEntity mob : w.getLivingEntities()) {
                if (mob instanceof Player)
                    continue;
                // Failures are caught for each mob so that one failing entity does not stop the
                // rest from being restored.
                try {
                    plugin.nmsAdapter().setNoAi(mob, false);
                    plugin.nmsAdapter().clearKeys(mob);
                } catch (Throwable ignored) {
                }
            }
        }
    }

    // Helpers
    private boolean shouldSkip(Entity e) {
        // Null or no-longer-valid entities are skipped before any adapter call is made.
        if (e == null || !e.isValid())
            return true;
        if (skipBoss) {
            // Bosses are matched both by interface and by type name, so either check alone is
            // enough to skip them.
            if (e instanceof Wither || e instanceof EnderDragon)
                return true;
            String typeName = e.getType().name();
            if ("WITHER".equals(typeName) || "ENDER_DRAGON".equals(typeName))
                return true;
        }
        return skipRules != null && skipRules.shouldSkip(e);
    }

    /**
     * The per-family override is taken first, otherwise the global ranges. The villager entry then
     * replaces both for VILLAGER entities, and the multiplier applies to whatever was chosen.
     */
    private int[] getRanges(Entity mob, double mult) {
        MobFamily fam = MobFamily.classify(mob);
        String famKey = fam.name().toLowerCase();
        int[] override = familyRanges.get(famKey);
        int full, reduced, noAi;
        if (override != null) {
            full = override[0];
            reduced = override[1];
            noAi = override[2];
        } else {
            full = fullAiRange;
            reduced = reducedAiRange;
            noAi = noAiRange;
        }
        // Villager-specific overlay
        String typeName = mob.getType().name();
        if ("VILLAGER".equals(typeName)) {
            int[] villagerOverride = familyRanges.get("villager");
            if (villagerOverride != null) {
                full = villagerOverride[0];
                reduced = villagerOverride[1];
                noAi = villagerOverride[2];
            }
        }
        // Scaling truncates and never goes below 1 block. For example, 32/48/64 at 0.6 become
        // 19/28/38. At 1.0 the values are used unscaled.
        if (mult != 1.0) {
            full = Math.max(1, (int) (full * mult));
            reduced = Math.max(1, (int) (reduced * mult));
            noAi = Math.max(1, (int) (noAi * mult));
        }
        return new int[] { full, reduced, noAi };
    }

    private void setMobAi(LivingEntity mob, boolean enabled) {
        // The adapter's flag is "no AI", so the boolean is inverted. Failures are swallowed, and
        // the mob keeps its previous state.
        try {
            plugin.nmsAdapter().setNoAi(mob, !enabled);
        } catch (Throwable ignored) {
        }
    }

    private static double nearestPlayerDistSq(Location mobLoc, List<Location> playerLocs) {
        // Returns Double.MAX_VALUE for an empty list, which would fall past every tier. The sweep
        // skips worlds with no players, so it never passes one.
        double nearest = Double.MAX_VALUE;
        double mx = mobLoc.getX(), my = mobLoc.getY(), mz = mobLoc.getZ();
        for (int i = 0, n = playerLocs.size(); i < n; i++) {
            Location p = playerLocs.get(i);
            // The distance is three-dimensional, so height difference counts as well.
            double dx = p.getX() - mx, dy = p.getY() - my, dz = p.getZ() - mz;
            double distSq = dx * dx + dy * dy + dz * dz;
            if (distSq < nearest)
                nearest = distSq;
        }
        return nearest;
    }

    private static double distanceSq(Location a, Location b) {
        double dx = a.getX() - b.getX();
        double dy = a.getY() - b.getY();
        double dz = a.getZ() - b.getZ();
        return dx * dx + dy * dy + dz * dz;
    }

    private PerformanceMonitorModule monitor() {
        // Looks up the module under the id "monitor" and treats it as absent unless it is the
        // right type and enabled.
        Object o = plugin.moduleManager().all().get("monitor");
        return (o instanceof PerformanceMonitorModule && ((PerformanceMonitorModule) o).isEnabled())
                ? (PerformanceMonitorModule) o
                : null;
    }

    private void readConfig() {
        FileConfiguration cfg = plugin.configManager().getModuleConfig(ID);
        ConfigValidator cv = new ConfigValidator(plugin.getLogger(), ID);

        // Global activation ranges
        ConfigurationSection ranges = cfg.getConfigurationSection("activation_ranges");
        // When the section is missing, the ranges keep their current values, which means values
        // from an earlier load survive a reload.
        if (ranges != null) {
            fullAiRange = cv.positiveInt("activation_ranges.full_ai",
                    ranges.getInt("full_ai", 32), 32);
            reducedAiRange = cv.positiveInt("activation_ranges.reduced_ai",
                    ranges.getInt("reduced_ai", 48), 48);
            noAiRange = cv.positiveInt("activation_ranges.no_ai",
                    ranges.getInt("no_ai", 64), 64);
        }

        // Per-family overlays
        familyRanges.clear();
        ConfigurationSection perFamily = cfg.getConfigurationSection("per_family");
        if (perFamily != null) {
            for (String key : perFamily.getKeys(false)) {
                ConfigurationSection fs = perFamily.getConfigurationSection(key);
                if (fs == null)
                    continue;
                // Missing family values default to the global ranges just read, so the global
                // section must be parsed before this loop.
                int fFull = cv.positiveInt("per_family." + key + ".full_ai",
                        fs.getInt("full_ai", fullAiRange), fullAiRange);
                int fReduced = cv.positiveInt("per_family." + key + ".reduced_ai",
                        fs.getInt("reduced_ai", reducedAiRange), reducedAiRange);
                int fNoAi = cv.positiveInt("per_family." + key + ".no_ai",
                        fs.getInt("no_ai", noAiRange), noAiRange);
                // Keys are stored lower-cased to match the lower-cased MobFamily names used in
                // getRanges.
                familyRanges.put(key.toLowerCase(), new int[] { fFull, fReduced, fNoAi });
            }
        }

        // Skip
        ConfigurationSection skip = cfg.getConfigurationSection("skip");
        // With no skip section, bosses are skipped. With one, the "boss" flag decides, defaulting
        // to true.
        skipBoss = skip == null || skip.getBoolean("boss", true);
        // A fresh rules object is built on every read, so rules from an earlier load do not carry
        // over.
        skipRules = new EntitySkipRules(plugin);
        skipRules.readFrom(skip);

        // Lag-aware
        ConfigurationSection lag = cfg.getConfigurationSection("lag_aware");
        // Without a lag_aware section, the earlier lag settings stay in place.
        if (lag != null) {
            lagAwareEnabled = lag.getBoolean("enabled", true);
            lagTpsThreshold = cv.positiveDouble("lag_aware.tps_threshold",
                    lag.getDouble("tps_threshold", 16.0), 16.0);
            lagRangeMultiplier = cv.fraction("lag_aware.range_multiplier",
                    lag.getDouble("range_multiplier", 0.6));
        }

        sweepIntervalTicks = cv.positiveLong("sweep_interval_ticks",
                cfg.getLong("sweep_interval_ticks", 40L), 10L);

        // Global per-world disable list (applies to sweep + player-move eval)
        disabledWorlds.clear();
        // Null list entries are ignored, and names are lower-cased to match the checks in the
        // sweep and the move handler.
        for (String w : cfg.getStringList("disabled_worlds")) {
            if (w != null) disabledWorlds.add(w.toLowerCase());
        }
    }
}
