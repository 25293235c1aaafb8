/*
 * Periodically scans the item frames in every loaded world, except disabled worlds, on the global
 * scheduler. Frames outside the radius of all that world's players are frozen through a reflective
 * setFrozen call, and frames a player approaches are unfrozen. Their UUIDs are tracked in a
 * concurrent set, so each state change happens once. An optional async task sets a lag flag from
 * the monitor module's one-minute TPS, and sweeps use it to choose a smaller radius. An optional
 * per-world cap removes distant frames. Reload and disable stop both tasks and unfreeze every
 * tracked frame before anything else changes.
 */
package dev.belrirex.performancex.modules.itemframeoptimizer;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.module.AbstractModule;
import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.modules.monitor.PerformanceMonitorModule;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.ItemFrame;
import org.bukkit.entity.Player;

/**
 * Freezes item frames that are far from every player in their world and
 * unfreezes them once a player comes back within range. Optionally caps the
 * number of item frames per world by removing distant ones. While TPS is below
 * the configured threshold a smaller visibility radius is used.
 */
public final class ItemFrameOptimizerModule extends AbstractModule {

    public static final String ID = "item-frame-optimizer";

    private TaskHandle sweepTask, lagCheckTask;
    private int sweepIntervalTicks = 100;
    /**
     * Radii are stored squared so sweeps can compare against distanceSquared without a square
     * root.
     */
    private double playerRadiusSq  = 64 * 64;
    private double lagPlayerRadiusSq = 48 * 48;
    private boolean freezeDistant = true;
    /**
     * 0 disables the cap. A negative value behaves the same, because the check needs a value above
     * 0.
     */
    private int maxPerWorld = 0;
    private boolean lagAware = true;
    private double lagTpsThreshold = 15.0;
    private final Set<String> disabledWorlds = new HashSet<>();
    /**
     * Written by the async lag task and read by the global sweep task, hence volatile.
     */
    private volatile boolean lagModeActive = false;
    /**
     * Holds the UUIDs of frames this module froze. unfreezeAll relies on it to undo exactly those
     * frames.
     */
    private final Set<UUID> frozenFrames = ConcurrentHashMap.newKeySet();

    public ItemFrameOptimizerModule(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String id() { return ID; }
    @Override public String displayName() { return "Item Frame Optimizer"; }

    @Override
    protected void onEnable() throws Exception {
        readConfig();
        startTasks();
    }

    @Override
    public void reload() {
        // Tasks stop first so no sweep refreezes frames mid-reload. Unfreezing comes before
        // readConfig, so frames frozen under the old settings are not left frozen if
        // freeze_distant_frames is turned off.
        stopTasks();
        unfreezeAll();
        readConfig();
        startTasks();
    }

    @Override
    protected void onDisable() throws Exception {
        stopTasks();
        unfreezeAll();   // leave no frozen frames behind
    }

    private void startTasks() {
        // The first run is delayed by one full interval, the same as the period.
        sweepTask = plugin.scheduler().repeatGlobal(
                sweepIntervalTicks, sweepIntervalTicks, new Runnable() {
            @Override public void run() { sweep(); }
        });
        if (lagAware) {
            // Runs every 100 ticks and is only scheduled when lag awareness is on; otherwise
            // lagModeActive stays at the false that readConfig set.
            lagCheckTask = plugin.scheduler().repeatAsync(100L, 100L, new Runnable() {
                @Override public void run() { checkLag(); }
            });
        }
    }

    private void stopTasks() {
        if (sweepTask != null)   { sweepTask.cancel();   sweepTask = null; }
        if (lagCheckTask != null){ lagCheckTask.cancel(); lagCheckTask = null; }
    }

    private void sweep() {
        // The radius is picked once per sweep, so a lag flag change mid-sweep applies on the next
        // run.
        double radiusSq = lagModeActive ? lagPlayerRadiusSq : playerRadiusSq;
        for (World world : Bukkit.getWorlds()) {
            // World names are compared in lower case, matching how readConfig stores
            // disabled_worlds.
            if (disabledWorlds.contains(world.getName().toLowerCase())) continue;
            sweepWorld(world, radiusSq);
        }
    }

    private void sweepWorld(World world, double radiusSq) {
        List<Player> players = world.getPlayers();
        int frameCount       = 0;

        for (Entity entity : world.getEntities()) {
            if (!(entity instanceof ItemFrame)) continue;
            frameCount++;
            ItemFrame frame = (ItemFrame) entity;
            boolean nearPlayer = isNearPlayer(frame.getLocation(), players, radiusSq);

            // With freezing off, frames are neither frozen nor unfrozen, and the tracked set is
            // left unchanged.
            if (freezeDistant) {
                if (!nearPlayer) {
                    // add returns true only for a newly seen UUID, and remove only for a tracked
                    // one, so setFrozen runs once per state change.
                    if (frozenFrames.add(frame.getUniqueId())) {
                        setFrozen(frame, true);
                    }
                } else if (frozenFrames.remove(frame.getUniqueId())) {
                    setFrozen(frame, false);   // player approached — unfreeze
                }
            }
        }

        // Example: with a cap of 200 and 230 frames, removeExcessFrames deletes up to 30 frames
        // that are out of range. It deletes fewer if fewer than 30 are distant.
        if (maxPerWorld > 0 && frameCount > maxPerWorld) {
            removeExcessFrames(world, players, radiusSq, frameCount);
        }
    }

    private boolean isNearPlayer(Location loc, List<Player> players, double radiusSq) {
        for (Player p : players) {
            // The world check also accepts a player whose world differs from the frame's.
            if (p.getWorld().equals(loc.getWorld())
                    && p.getLocation().distanceSquared(loc) <= radiusSq) return true;
        }
        return false;
    }

    private void removeExcessFrames(World world, List<Player> players, double radiusSq, int total) {
        int toRemove = total - maxPerWorld;
        if (toRemove <= 0) return;
        // Removes frames in entity iteration order, taking the first distant ones found. Frames
        // near a player are never removed.
        for (Entity entity : world.getEntities()) {
            if (toRemove <= 0) break;
            if (!(entity instanceof ItemFrame)) continue;
            if (!isNearPlayer(entity.getLocation(), players, radiusSq)) {
                // The UUID is dropped from the tracked set so unfreezeAll does not look for a
                // removed entity.
                frozenFrames.remove(entity.getUniqueId());
                entity.remove();
                toRemove--;
            }
        }
    }

    private void setFrozen(Entity entity, boolean frozen) {
        try {
            // When the method is absent, the call does nothing, but the UUID stays in the tracked
            // set anyway.
            entity.getClass().getMethod("setFrozen", boolean.class).invoke(entity, frozen);
        } catch (Throwable ignored) { /* setFrozen not available — no-op */ }
    }

    /** Best-effort: un-freeze every frame we froze so nothing is left stranded. */
    private void unfreezeAll() {
        for (World world : Bukkit.getWorlds()) {
            for (Entity entity : world.getEntities()) {
                // Only frames present in loaded worlds are unfrozen. The clear below drops all
                // tracked UUIDs either way.
                if (entity instanceof ItemFrame && frozenFrames.contains(entity.getUniqueId())) {
                    setFrozen(entity, false);
                }
            }
        }
        frozenFrames.clear();
    }

    private void checkLag() {
        PerformanceMonitorModule monitor = monitor();
        // Without an enabled monitor module, lag mode is off and the normal radius applies.
        if (monitor == null) { lagModeActive = false; return; }
        // Example: a one-minute TPS of 14.2 against a threshold of 15.0 turns lag mode on, so
        // sweeps use the 48-block radius.
        lagModeActive = monitor.snapshot().tps1m < lagTpsThreshold;
    }

    private PerformanceMonitorModule monitor() {
        Object o = plugin.moduleManager().all().get("monitor");
        return (o instanceof PerformanceMonitorModule && ((PerformanceMonitorModule) o).isEnabled())
                ? (PerformanceMonitorModule) o : null;
    }

    private void readConfig() {
        FileConfiguration cfg = plugin.configManager().getModuleConfig(ID);
        ConfigValidator v = new ConfigValidator(plugin.getLogger(), ID);
        // Each validator call receives the key, the configured value and the default to use in its
        // place.
        sweepIntervalTicks = v.positiveInt("sweep_interval_ticks",
                cfg.getInt("sweep_interval_ticks", 100), 100);
        double radius      = v.positiveDouble("player_visibility_radius",
                cfg.getDouble("player_visibility_radius", 64.0), 64.0);
        double lagRadius   = v.positiveDouble("lag_player_visibility_radius",
                cfg.getDouble("lag_player_visibility_radius", 48.0), 48.0);
        lagTpsThreshold    = v.positiveDouble("lag_aware.tps_threshold",
                cfg.getDouble("lag_aware.tps_threshold", 15.0), 15.0);
        playerRadiusSq     = radius * radius;
        lagPlayerRadiusSq  = lagRadius * lagRadius;
        freezeDistant      = cfg.getBoolean("freeze_distant_frames", true);
        // Not validated, so any value of 0 or below leaves the cap off.
        maxPerWorld        = cfg.getInt("max_per_world", 0);
        lagAware           = cfg.getBoolean("lag_aware.enabled", true);

        disabledWorlds.clear();
        List<String> worlds = cfg.getStringList("disabled_worlds");
        // Null entries are skipped, and names are lower-cased to match sweep's lookup.
        for (String w : worlds) if (w != null) disabledWorlds.add(w.toLowerCase());

        // Resets the flag so a stale lag state cannot shrink the radius before the next lag check.
        lagModeActive = false;
    }
}
