/*
 * Periodically removes non-player entities that linger: falling blocks and stuck arrows past an
 * age limit, and boats or minecarts left unridden and unmoved with no player nearby. A global
 * repeating task runs sweep over every world not listed as disabled, and each entity that
 * qualifies is removed later on that entity's own scheduler. A separate async task reads the
 * monitor module's one-minute TPS and sets a volatile flag that halves every age limit while the
 * server lags. readConfig must run before startTasks, because the task periods and whether the lag
 * task exists come from the loaded values.
 */
package dev.belrirex.performancex.modules.entityculling;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.module.AbstractModule;
import dev.belrirex.performancex.core.module.EntitySkipRules;
import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.modules.monitor.PerformanceMonitorModule;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.AbstractArrow;
import org.bukkit.entity.Boat;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.Minecart;
import org.bukkit.entity.Player;

public final class EntityCullingModule extends AbstractModule {

    public static final String ID = "entity-culling";

    private TaskHandle sweepTask;
    private TaskHandle lagCheckTask;

    // Last known position of each idle vehicle: x, y, z, timestamp in ms
    private final ConcurrentHashMap<UUID, double[]> vehicleLastPos = new ConcurrentHashMap<>();

    private int sweepIntervalTicks = 200;

    private boolean cullFallingBlocks = true;
    private int fallingBlockMaxTicks = 400;

    private boolean cullStuckArrows = true;
    private int stuckArrowMaxTicks = 600;

    private boolean cullIdleVehicles = true;
    private long idleVehicleMaxMs = 300_000L;
    /**
     * Stored squared so it can be compared with distanceSquared without a square root; the default
     * radius of 64 gives 4096.
     */
    private double idleVehiclePlayerRadiusSq = 64.0 * 64.0;

    private boolean lagAware = true;
    private double lagTpsThreshold = 15.0;
    /**
     * Volatile because the async lag-check task writes it while the global sweep task reads it.
     */
    private volatile boolean lagAwareActive = false;

    private final Set<EntityType> fallingBlockBlacklist = new HashSet<EntityType>();
    private final Set<String> disabledWorlds = new HashSet<String>();
    private EntitySkipRules skipRules;

    public EntityCullingModule(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String displayName() {
        return "Entity Culling";
    }

    @Override
    protected void onEnable() throws Exception {
        readConfig();
        startTasks();
    }

    @Override
    public void reload() {
        // Tasks are stopped before the config is reread, so the old tasks do not keep running next
        // to the new ones.
        stopTasks();
        readConfig();
        startTasks();
    }

    @Override
    protected void onDisable() throws Exception {
        stopTasks();
        vehicleLastPos.clear();
    }

    private void startTasks() {
        sweepTask = plugin.scheduler().repeatGlobal(sweepIntervalTicks, sweepIntervalTicks, new Runnable() {
            @Override
            public void run() {
                sweep();
            }
        });
        // The lag check is only scheduled when lag awareness is on, every 100 ticks; otherwise the
        // flag keeps the false value that readConfig set.
        if (lagAware) {
            lagCheckTask = plugin.scheduler().repeatAsync(100L, 100L, new Runnable() {
                @Override
                public void run() {
                    checkLag();
                }
            });
        }
    }

    /**
     * The null checks let this run safely when a task was never started, such as the lag task with
     * lag awareness off.
     */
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

    private void sweep() {
        // While the server is lagging, all age limits are halved
        int lagFactor = lagAwareActive ? 2 : 1;
        // Integer division, so an odd limit rounds down: 401 ticks becomes 200 while lagging.
        int fbMax = fallingBlockMaxTicks / lagFactor;
        int arrowMax = stuckArrowMaxTicks / lagFactor;
        long vMax = idleVehicleMaxMs / lagFactor;

        for (World world : plugin.getServer().getWorlds()) {
            if (disabledWorlds.contains(world.getName().toLowerCase())) {
                continue;
            }
            sweepWorld(world, fbMax, arrowMax, vMax);
        }

        // Drops tracking entries whose entity the server no longer finds, so the map does not keep
        // growing with vehicles removed elsewhere.
        Iterator<UUID> it = vehicleLastPos.keySet().iterator();
        while (it.hasNext()) {
            if (plugin.getServer().getEntity(it.next()) == null) {
                it.remove();
            }
        }
    }

    private void sweepWorld(World world, int fbMax, int arrowMax, long vMax) {
        // Each branch below ends in continue, so an entity is checked against at most one culling
        // rule.
        for (final Entity entity : world.getEntities()) {
            if (entity instanceof Player) {
                continue;
            }
            if (skipRules != null && skipRules.shouldSkip(entity)) {
                continue;
            }

            if (cullFallingBlocks && entity instanceof FallingBlock) {
                FallingBlock fb = (FallingBlock) entity;
                if (fb.getTicksLived() > fbMax) {
                    scheduleRemove(fb);
                }
                continue;
            }

            if (cullStuckArrows && entity instanceof AbstractArrow) {
                final AbstractArrow arrow = (AbstractArrow) entity;
                // Any error from the arrow calls is swallowed, so one bad arrow cannot stop the
                // sweep of the rest of the world.
                try {
                    if (arrow.isInBlock() && arrow.getTicksLived() > arrowMax) {
                        scheduleRemove(arrow);
                    }
                } catch (Throwable ignored) {
                }
                continue;
            }

            if (cullIdleVehicles &&
                    (entity instanceof Boat || entity instanceof Minecart)) {
                // A ridden vehicle loses its record, so its idle timer starts over once the
                // passengers leave.
                if (!entity.getPassengers().isEmpty()) {
                    vehicleLastPos.remove(entity.getUniqueId());
                    continue;
                }
                // A vehicle that is itself riding something is skipped but keeps its record and
                // its timer.
                if (entity.getVehicle() != null) {
                    continue;
                }

                final Location loc = entity.getLocation();
                double[] prev = vehicleLastPos.get(entity.getUniqueId());
                long now = System.currentTimeMillis();

                // On first sighting only the position and time are recorded, so a vehicle is never
                // removed on the sweep that first sees it.
                if (prev == null) {
                    vehicleLastPos.put(entity.getUniqueId(),
                            new double[]{loc.getX(), loc.getY(), loc.getZ(), now});
                    continue;
                }

                // Compared with the last recorded position rather than the last sweep, so slow
                // drift adds up: 0.05 blocks per sweep counts as movement on the third sweep (0.15
                // > 0.1).
                boolean moved = Math.abs(loc.getX() - prev[0]) > 0.1
                        || Math.abs(loc.getY() - prev[1]) > 0.1
                        || Math.abs(loc.getZ() - prev[2]) > 0.1;

                if (moved) {
                    vehicleLastPos.put(entity.getUniqueId(),
                            new double[]{loc.getX(), loc.getY(), loc.getZ(), now});
                } else {
                    // The timestamp is kept as a double in the array and cast back; millisecond
                    // times fit exactly in a double.
                    long idleMs = now - (long) prev[3];
                    // With the default 300 seconds this is 300000 ms, or 150000 ms while lagging.
                    if (idleMs >= vMax) {
                        boolean playerNear = false;
                        for (Player p : world.getPlayers()) {
                            if (p.getLocation().distanceSquared(loc) <= idleVehiclePlayerRadiusSq) {
                                playerNear = true;
                                break;
                            }
                        }
                        // When a player is near, the record and its old timestamp stay, so the
                        // vehicle goes on the first later sweep that finds nobody within the
                        // radius.
                        if (!playerNear) {
                            vehicleLastPos.remove(entity.getUniqueId());
                            scheduleRemove(entity);
                        }
                    }
                }
            }
        }
    }

    private void scheduleRemove(final Entity entity) {
        plugin.scheduler().runAtEntity(entity, new Runnable() {
            @Override
            public void run() {
                // The entity may have died or been removed between scheduling and running, so it
                // is only removed if still alive.
                if (!entity.isDead()) {
                    entity.remove();
                }
            }
        });
    }

    private void checkLag() {
        // A missing or disabled monitor clears the flag, so the limits go back to normal instead
        // of staying halved.
        Object o = plugin.moduleManager().all().get("monitor");
        if (!(o instanceof PerformanceMonitorModule)) {
            lagAwareActive = false;
            return;
        }
        PerformanceMonitorModule monitor = (PerformanceMonitorModule) o;
        if (!monitor.isEnabled()) {
            lagAwareActive = false;
            return;
        }
        // Strictly below the threshold: a TPS of exactly 15.0 does not count as lag.
        lagAwareActive = monitor.snapshot().tps1m < lagTpsThreshold;
    }

    private void readConfig() {
        FileConfiguration cfg = plugin.configManager().getModuleConfig(ID);
        ConfigValidator v = new ConfigValidator(plugin.getLogger(), ID);

        // Each number is read with its default and then given to the validator together with that
        // same default.
        sweepIntervalTicks   = v.positiveInt("sweep_interval_ticks", cfg.getInt("sweep_interval_ticks", 200), 200);
        fallingBlockMaxTicks = v.positiveInt("falling_blocks.max_ticks", cfg.getInt("falling_blocks.max_ticks", 400), 400);
        stuckArrowMaxTicks   = v.positiveInt("stuck_arrows.max_ticks", cfg.getInt("stuck_arrows.max_ticks", 600), 600);
        int idleSecs         = v.positiveInt("idle_vehicles.max_seconds", cfg.getInt("idle_vehicles.max_seconds", 300), 300);
        double playerRadius  = v.positiveDouble("idle_vehicles.player_radius", cfg.getDouble("idle_vehicles.player_radius", 64.0), 64.0);
        lagTpsThreshold      = v.positiveDouble("lag_aware.tps_threshold", cfg.getDouble("lag_aware.tps_threshold", 15.0), 15.0);

        cullFallingBlocks    = cfg.getBoolean("falling_blocks.enabled", true);
        cullStuckArrows      = cfg.getBoolean("stuck_arrows.enabled", true);
        cullIdleVehicles     = cfg.getBoolean("idle_vehicles.enabled", true);
        // Seconds become milliseconds in long arithmetic: 300 becomes 300000.
        idleVehicleMaxMs     = idleSecs * 1000L;
        idleVehiclePlayerRadiusSq = playerRadius * playerRadius;

        lagAware = cfg.getBoolean("lag_aware.enabled", true);

        // Cleared before refilling so worlds dropped from the config are swept again after a
        // reload; names are lowercased to match the lowercase check in sweep.
        disabledWorlds.clear();
        List<String> worlds = cfg.getStringList("disabled_worlds");
        for (String w : worlds) {
            if (w != null) {
                disabledWorlds.add(w.toLowerCase());
            }
        }

        skipRules = new EntitySkipRules(plugin);
        skipRules.readFrom(cfg.getConfigurationSection("skip"));

        // Stale lag state is dropped on every read; the lag task, if running, sets the flag again
        // on its next run.
        lagAwareActive = false;
    }
}
