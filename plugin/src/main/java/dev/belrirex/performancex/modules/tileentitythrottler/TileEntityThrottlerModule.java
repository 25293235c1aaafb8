/*
 * A repeating global task walks the loaded chunks of each world that is not disabled and picks out
 * furnace, smoker and blast furnace tiles that pass the type, empty-inventory and claim filters.
 * Each one is then paused or resumed depending on whether a player in the same world is within
 * range. Pausing stores cook time, burn time and total cook time in a location-keyed map and
 * zeroes the burn time; resuming removes the entry and writes the values back. That map is the
 * state shared by sweep, pause, resume and the restore run on disable. Counts from the last sweep
 * are exposed for the tiles subcommand.
 */
package dev.belrirex.performancex.modules.tileentitythrottler;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.module.AbstractModule;
import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.integrations.GriefPreventionIntegration;
import dev.belrirex.performancex.integrations.LandsIntegration;
import dev.belrirex.performancex.integrations.TownyIntegration;
import dev.belrirex.performancex.modules.tileentitythrottler.commands.TilesSubcommand;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.BlockState;
import org.bukkit.block.Furnace;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.InventoryHolder;

/**
 * Throttles furnaces, smokers and blast furnaces that are far from players
 * by pausing their burn time.
 *
 * <p>Strategy: every {@code sweep_interval_seconds}, iterate loaded chunks' tile entities,
 * and for those of tracked furnace types with no player within {@code player_range} blocks,
 * save their progress and set the burn time to 0. When a player is in range again, restore.
 */
public final class TileEntityThrottlerModule extends AbstractModule {

    /**
     * Used as the module id, as the key for the module's config file, and by the subcommand to
     * look this module up.
     */
    public static final String ID = "tile-entity-throttler";

    /**
     * Null whenever no sweep is scheduled, so stopTasks can safely run twice.
     */
    private TaskHandle sweepTask;
    private int playerRange = 48;
    private boolean throttleFurnace = true;
    private boolean throttleSmoker = true;
    private boolean throttleBlastFurnace = true;
    private boolean throttleBrewingStand = true;
    private boolean throttleHopper = false;
    private boolean throttleBeacon = true;
    private boolean throttleConduit = true;
    private boolean throttleSpawner = false;
    private boolean skipEmptyContainers = true;
    private boolean skipInClaims = true;
    /**
     * 100 ticks is 5 seconds at 20 ticks per second; readConfig converts the configured seconds
     * into ticks.
     */
    private long sweepIntervalTicks = 100L;
    /**
     * Holds lower-cased names, so matching in sweep ignores case.
     */
    private final Set<String> disabledWorlds = new HashSet<>();

    /**
     * Written once at the end of each sweep; volatile so a reader on another thread sees the last
     * completed sweep's value.
     */
    private volatile int lastThrottledCount;
    private volatile int lastActiveCount;

    /** Tracks furnace progress (cook, burn, cook total) before pausing so we can restore. */
    private final Map<Location, short[]> throttledFurnaces = new HashMap<>();

    public TileEntityThrottlerModule(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String id() { return ID; }
    @Override public String displayName() { return "Tile Entity Throttler"; }

    @Override
    protected void onEnable() throws Exception {
        // Config must be read first because startTasks takes its interval from sweepIntervalTicks.
        readConfig();
        startTasks();
        // The subcommand is only registered when a root command exists.
        if (plugin.rootCommand() != null) {
            plugin.rootCommand().register(new TilesSubcommand(plugin));
        }
    }

    @Override
    public void reload() {
        // The old task is cancelled before a new one starts so two sweeps never run side by side;
        // paused furnaces stay in the map, so later sweeps still resume them.
        stopTasks();
        readConfig();
        startTasks();
    }

    @Override
    protected void onDisable() throws Exception {
        // The sweep is stopped before restoring so it cannot pause furnaces again right after they
        // were restored.
        stopTasks();
        restoreAllFurnaces();
        // Any failure to unregister is swallowed so that disabling still completes.
        try { if (plugin.rootCommand() != null) plugin.rootCommand().unregister("tiles"); } catch (Throwable ignored) {}
    }

    public int lastThrottledCount() { return lastThrottledCount; }
    public int lastActiveCount() { return lastActiveCount; }

    private void startTasks() {
        sweepTask = plugin.scheduler().repeatGlobal(sweepIntervalTicks, sweepIntervalTicks, new Runnable() {
            @Override public void run() { sweep(); }
        });
    }

    private void stopTasks() {
        if (sweepTask != null) { sweepTask.cancel(); sweepTask = null; }
    }

    private void sweep() {
        int throttled = 0;
        int active = 0;
        // Comparing squared distances avoids a square root; with range 48 the limit is 2304.
        int playerRangeSq = playerRange * playerRange;
        // Every tracked, non-empty furnace in an enabled world is recorded here; saved entries not
        // recorded are restored after the loop when their chunk is loaded.
        Set<Location> seenLocations = new HashSet<>();

        for (World world : Bukkit.getWorlds()) {
            if (disabledWorlds.contains(world.getName().toLowerCase())) continue;
            // Only players in this world are collected, so players in other worlds never keep a
            // furnace here active.
            List<Location> playerLocs = new ArrayList<>();
            for (Player p : world.getPlayers()) {
                playerLocs.add(p.getLocation());
            }

            for (Chunk chunk : world.getLoadedChunks()) {
                BlockState[] tileEntities;
                // A chunk whose tiles cannot be read is skipped, so its furnaces are not marked as
                // seen and may be restored by the pass after the loop.
                try { tileEntities = chunk.getTileEntities(); } catch (Throwable t) { continue; }

                for (BlockState state : tileEntities) {
                    if (!isFurnaceType(state)) continue;
                    // Empty furnaces are skipped before being marked seen, so a paused furnace
                    // whose inventory empties is resumed by the pass after the loop.
                    if (skipEmptyContainers && state instanceof InventoryHolder ih) {
                        try {
                            if (ih.getInventory().isEmpty()) continue;
                        } catch (Throwable ignored) {}
                    }
                    Location tileLoc = state.getLocation();
                    seenLocations.add(tileLoc);

                    // Tiles inside a claim are never throttled
                    if (skipInClaims && plugin.integrationManager() != null) {
                        // Each claim plugin is asked in turn; the first that reports the tile
                        // inside a claim counts it as active and resumes it, and one that throws
                        // is skipped.
                        try {
                            var lands = plugin.integrationManager().as("lands", LandsIntegration.class);
                            if (lands != null && lands.isModuleEnabled("tile_entity_throttler") && lands.isInsideClaim(tileLoc)) {
                                active++;
                                resumeFurnace(tileLoc, state);
                                continue;
                            }
                        } catch (Throwable ignored) {}
                        try {
                            var gp = plugin.integrationManager().as("griefprevention", GriefPreventionIntegration.class);
                            if (gp != null && gp.isModuleEnabled("tile_entity_throttler") && gp.isInsideClaim(tileLoc)) {
                                active++;
                                resumeFurnace(tileLoc, state);
                                continue;
                            }
                        } catch (Throwable ignored) {}
                        try {
                            var towny = plugin.integrationManager().as("towny", TownyIntegration.class);
                            if (towny != null && towny.isModuleEnabled("tile_entity_throttler") && towny.isInsideClaim(tileLoc)) {
                                active++;
                                resumeFurnace(tileLoc, state);
                                continue;
                            }
                        } catch (Throwable ignored) {}
                    }

                    // Find nearest player
                    boolean playerNear = false;
                    // With no players in the world, playerNear stays false and every tracked
                    // furnace there is paused.
                    if (!playerLocs.isEmpty()) {
                        double nearest = nearestPlayerDistSq(tileLoc, playerLocs);
                        // Example: a player 30 blocks east and 40 blocks up gives 900 + 1600 =
                        // 2500, which exceeds 2304, so the furnace is throttled.
                        playerNear = nearest <= playerRangeSq;
                    }

                    if (!playerNear) {
                        // Counted as throttled even when pauseFurnace stores nothing because the
                        // furnace is idle or already paused.
                        throttled++;
                        pauseFurnace(tileLoc, state);
                    } else {
                        active++;
                        resumeFurnace(tileLoc, state);
                    }
                }
            }
        }

        // Restore furnaces not seen in this sweep whose chunk is loaded; others keep their entry
        Iterator<Location> it = new ArrayList<>(throttledFurnaces.keySet()).iterator();
        // The loop runs over a copy of the keys because resumeFurnace removes entries from the
        // map.
        while (it.hasNext()) {
            Location loc = it.next();
            if (!seenLocations.contains(loc)) {
                try {
                    // Shifting right by 4 turns block coordinates into chunk coordinates (x = -17
                    // gives -2). Entries in unloaded chunks are kept until their chunk is loaded
                    // again or the module is disabled.
                    if (loc.getWorld().isChunkLoaded(loc.getBlockX() >> 4, loc.getBlockZ() >> 4)) {
                        resumeFurnace(loc, loc.getBlock().getState());
                    }
                } catch (Throwable ignored) {}
            }
        }

        // Published only after the whole pass, so readers never see a half-counted sweep.
        lastThrottledCount = throttled;
        lastActiveCount = active;
    }

    /**
     * Accepts only the three furnace type names whose flag is on; the instanceof check guarantees
     * the Furnace cast in pauseFurnace and resumeFurnace.
     */
    private boolean isFurnaceType(BlockState state) {
        String typeName = state.getType().name();
        if (throttleFurnace && "FURNACE".equals(typeName)) return state instanceof Furnace;
        if (throttleSmoker && "SMOKER".equals(typeName)) return state instanceof Furnace;
        if (throttleBlastFurnace && "BLAST_FURNACE".equals(typeName)) return state instanceof Furnace;
        return false;
    }

    /** Pause a furnace by saving its progress and setting burn time to 0. */
    private void pauseFurnace(Location loc, BlockState state) {
        // Returning early keeps the original progress from being overwritten with the zeroed burn
        // time saved on a later sweep.
        if (throttledFurnaces.containsKey(loc)) return; // already paused

        if (!(state instanceof Furnace)) return;
        Furnace furnace = (Furnace) state;

        short savedCook = furnace.getCookTime();
        short savedBurn = furnace.getBurnTime();
        short savedCookTotal;
        // Falls back to 200 when the total cook time cannot be read.
        try { savedCookTotal = (short) furnace.getCookTimeTotal(); }
        catch (Throwable ignored) { savedCookTotal = 200; }

        // An idle furnace gets no entry, so a later resume finds nothing to restore.
        if (savedBurn <= 0) return; // already idle, no need to pause

        // Index order is cook, burn, cook total; both restore paths read it in that order.
        throttledFurnaces.put(loc, new short[]{savedCook, savedBurn, savedCookTotal});
        try {
            furnace.setBurnTime((short) 0);
            // Bukkit's update(force, applyPhysics) writes the state without triggering block
            // physics.
            furnace.update(true, false);
        } catch (Throwable ignored) {
            // The entry is dropped when the write fails, so the map does not hold a furnace whose
            // burn time was never zeroed.
            throttledFurnaces.remove(loc);
        }
    }

    /** Resume a previously paused furnace by restoring its saved progress. */
    private void resumeFurnace(Location loc, BlockState state) {
        // The entry is removed first, so it is discarded even when the block is no longer a
        // furnace or the write fails; no retry follows.
        short[] saved = throttledFurnaces.remove(loc);
        if (saved == null) return;

        if (!(state instanceof Furnace)) return;
        Furnace furnace = (Furnace) state;

        try {
            furnace.setCookTime(saved[0]);
            furnace.setBurnTime(saved[1]);
            // Kept in its own try so a failing total-cook setter does not stop the cook and burn
            // times from being written.
            try { furnace.setCookTimeTotal(saved[2]); } catch (Throwable ignored) {}
            furnace.update(true, false);
        } catch (Throwable ignored) {}
    }

    /** Restore all paused furnaces ,  called on module disable. */
    private void restoreAllFurnaces() {
        // Errors are handled per entry, so one bad location does not stop the rest, and the map is
        // cleared afterwards in every case.
        for (Map.Entry<Location, short[]> entry : throttledFurnaces.entrySet()) {
            Location loc = entry.getKey();
            short[] saved = entry.getValue();
            try {
                BlockState state = loc.getBlock().getState();
                if (state instanceof Furnace furnace) {
                    furnace.setCookTime(saved[0]);
                    furnace.setBurnTime(saved[1]);
                    try { furnace.setCookTimeTotal(saved[2]); } catch (Throwable ignored) {}
                    furnace.update(true, false);
                }
            } catch (Throwable ignored) {}
        }
        throttledFurnaces.clear();
    }

    /**
     * Returns Double.MAX_VALUE for an empty list; sweep only calls it when players are present.
     */
    private static double nearestPlayerDistSq(Location tileLoc, List<Location> playerLocs) {
        double nearest = Double.MAX_VALUE;
        double tx = tileLoc.getX(), ty = tileLoc.getY(), tz = tileLoc.getZ();
        int len = playerLocs.size();
        for (int i = 0; i < len; i++) {
            Location p = playerLocs.get(i);
            double dx = p.getX() - tx;
            double dy = p.getY() - ty;
            double dz = p.getZ() - tz;
            double distSq = dx * dx + dy * dy + dz * dz;
            if (distSq < nearest) nearest = distSq;
        }
        return nearest;
    }

    private void readConfig() {
        FileConfiguration cfg = plugin.configManager().getModuleConfig(ID);
        ConfigValidator v = new ConfigValidator(plugin.getLogger(), ID);
        // Validated through ConfigValidator, with 48 passed as the default.
        playerRange = v.positiveInt("player_range", cfg.getInt("player_range", 48), 48);

        ConfigurationSection t = cfg.getConfigurationSection("throttle");
        // When the throttle section is missing, the flags keep their current values instead of
        // being reset.
        if (t != null) {
            throttleFurnace = t.getBoolean("furnace", true);
            throttleSmoker = t.getBoolean("smoker", true);
            throttleBlastFurnace = t.getBoolean("blast_furnace", true);
            throttleBrewingStand = t.getBoolean("brewing_stand", true);
            throttleHopper = t.getBoolean("hopper", false);
            throttleBeacon = t.getBoolean("beacon", true);
            throttleConduit = t.getBoolean("conduit", true);
            throttleSpawner = t.getBoolean("spawner", false);
        }
        skipEmptyContainers = cfg.getBoolean("skip_empty_containers", true);
        // The dotted path reads skip_in_claims nested under integration_hooks.
        skipInClaims = cfg.getBoolean("integration_hooks.skip_in_claims", true);
        // Seconds are multiplied by 20 to get ticks, so 5 seconds becomes 100 ticks.
        sweepIntervalTicks = v.positiveLong("sweep_interval_seconds", cfg.getLong("sweep_interval_seconds", 5L), 5L) * 20L;

        // Cleared first so that worlds removed from the list are no longer skipped after a reload.
        disabledWorlds.clear();
        for (String w : cfg.getStringList("disabled_worlds"))
            if (w != null) disabledWorlds.add(w.toLowerCase());
    }
}
