package dev.belrirex.performancex.modules.projectilelimiter;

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
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.projectiles.ProjectileSource;

/**
 * At a configurable interval (default 5 seconds), iterates all worlds and runs one entity-list scan
 * (O(total_entities)) to simultaneously:
 * <ol>
 *   <li>Count projectiles per world → store in {@link #worldProjectileCount}</li>
 *   <li>Count projectiles per shooter (player) → {@link #playerProjectileCount}</li>
 *   <li>Remove stuck arrows older than {@link #stuckArrowAgeTicks} ticks</li>
 * </ol>
 *
 * <p><b>Lag-aware mode (optional):</b> when enabled, a second slow task
 * (every 10 s) checks the server TPS from the Performance Monitor and
 * temporarily reduces both caps by a configurable multiplier when TPS
 * drops below a threshold.  The check result is read by the
 * {@link #onProjectileLaunch} handler via a simple {@code volatile double}.
 */
public final class ProjectileLimiterModule extends AbstractModule implements Listener {

    public static final String ID = "projectile-limiter";

    // ── hot-path state ──────────────────────────────────────────────────
    /** worldName.toLowerCase() → projectile count. Replaced on each sweep. */
    private final ConcurrentHashMap<String, Integer> worldProjectileCount  = new ConcurrentHashMap<>();
    /** playerUuid → projectile count. Replaced on each sweep. */
    private final ConcurrentHashMap<UUID, Integer>   playerProjectileCount = new ConcurrentHashMap<>();

    // ── tasks ────────────────────────────────────────────────────────────
    private TaskHandle sweepTask;
    private TaskHandle lagCheckTask;

    // ── config ───────────────────────────────────────────────────────────
    private int     maxPerPlayer        = 20;
    private int     maxPerWorld         = 500;
    private boolean cleanupStuckArrows  = true;
    private int     stuckArrowAgeTicks  = 200;
    private boolean lagAwareEnabled     = true;
    private double  lagTpsThreshold     = 16.0;
    private double  lagCapMultiplier    = 0.50;
    private long    sweepIntervalTicks  = 100L;
    private final Set<String> disabledWorlds = new HashSet<>();

    // ── adaptive state ───────────────────────────────────────────────────
    /** Cap multiplier updated by the lag-check task; 1.0 = no adaptation. */
    private volatile double activeLagMultiplier = 1.0;

    public ProjectileLimiterModule(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String id()          { return ID; }
    @Override public String displayName() { return "Projectile Limiter"; }

    // ── lifecycle ─────────────────────────────────────────────────────────

    @Override
    protected void onEnable() throws Exception {
        readConfig();
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
        startTasks();
    }

    @Override
    public void reload() {
        // Tasks are restarted so that new interval and lag-aware settings take effect. The event
        // listener stays registered across reloads.
        stopTasks();
        readConfig();
        startTasks();
    }

    @Override
    protected void onDisable() throws Exception {
        HandlerList.unregisterAll(this);
        stopTasks();
        // Clearing the counts means that after a re-enable, no launch is cancelled until the first
        // sweep has run.
        worldProjectileCount.clear();
        playerProjectileCount.clear();
        activeLagMultiplier = 1.0;
    }

    // ── tasks ─────────────────────────────────────────────────────────────

    private void startTasks() {
        // Primary sweep: count + stuck-arrow cleanup, O(total_entities) per interval.
        sweepTask = plugin.scheduler().repeatGlobal(sweepIntervalTicks, sweepIntervalTicks,
                new Runnable() { @Override public void run() { runSweep(); } });

        // Lag-check: only when adaptive mode is on, to avoid wasted work.
        if (lagAwareEnabled) {
            // 200 ticks is 10 s. When lag-aware mode is off this task never starts, so the
            // multiplier stays at the 1.0 set by readConfig.
            lagCheckTask = plugin.scheduler().repeatGlobal(200L, 200L,
                    new Runnable() { @Override public void run() { checkLag(); } });
        }
    }

    private void stopTasks() {
        if (sweepTask    != null) { sweepTask.cancel();    sweepTask    = null; }
        if (lagCheckTask != null) { lagCheckTask.cancel(); lagCheckTask = null; }
    }

    // ── hot path ──────────────────────────────────────────────────────────

    /** Cancels launches once the last sweep's world or per-player count has reached the cap. */
    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onProjectileLaunch(ProjectileLaunchEvent event) {
        Projectile projectile = event.getEntity();
        World world           = projectile.getWorld();
        // World names are lowercased here, in runSweep and in disabledWorlds. All three must stay
        // in step for the lookups to match.
        String worldName      = world.getName().toLowerCase();

        if (disabledWorlds.contains(worldName)) return;

        // Reading the volatile once means both caps in this event use the same multiplier, even if
        // checkLag changes it meanwhile.
        double multiplier = activeLagMultiplier;

        // ── world cap ──
        if (maxPerWorld > 0) {
            // The cap scales with the lag multiplier but never drops below 1. For example, 500 ×
            // 0.5 gives 250, while a cap of 1 × 0.5 truncates to 0 and is raised back to 1.
            int effectiveWorldCap = Math.max(1, (int) (maxPerWorld * multiplier));
            Integer worldCount = worldProjectileCount.get(worldName);
            // Counts come from the last sweep, so launches since then are not included until the
            // next sweep. A missing entry means the world had no projectiles at the last sweep,
            // and it never cancels.
            if (worldCount != null && worldCount >= effectiveWorldCap) {
                event.setCancelled(true);
                return;
            }
        }

        // ── per-player cap ──
        if (maxPerPlayer > 0) {
            // Only player shooters have a per-player cap. Mobs, dispensers and null shooters fall
            // through uncapped.
            ProjectileSource shooter = projectile.getShooter();
            if (shooter instanceof Player) {
                Player player = (Player) shooter;
                int effectivePlayerCap = Math.max(1, (int) (maxPerPlayer * multiplier));
                Integer playerCount = playerProjectileCount.get(player.getUniqueId());
                if (playerCount != null && playerCount >= effectivePlayerCap) {
                    event.setCancelled(true);
                    return;
                }
            }
        }
    }

    /** Clean up the player's entry when they leave so the map doesn't leak. */
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        playerProjectileCount.remove(event.getPlayer().getUniqueId());
    }

    // ── background sweep ─────────────────────────────────────────────────

    /**
     * Single-pass iteration of every world's entity list.
     * Counts projectiles per world and per player, removes stuck arrows past their age.
     * Results replace the contents of the hot-path maps.
     */
    private void runSweep() {
        // Counts build up in local maps, so the shared maps are written only after every world has
        // been scanned.
        ConcurrentHashMap<String, Integer> newWorldCounts  = new ConcurrentHashMap<>();
        ConcurrentHashMap<UUID, Integer>   newPlayerCounts = new ConcurrentHashMap<>();

        List<World> worlds = Bukkit.getWorlds();
        for (int wi = 0; wi < worlds.size(); wi++) {
            World world = worlds.get(wi);
            String worldName = world.getName().toLowerCase();
            // Disabled worlds are neither counted nor cleaned of stuck arrows.
            if (disabledWorlds.contains(worldName)) continue;

            List<Entity> entities = world.getEntities();
            int worldTotal = 0;

            for (int ei = 0; ei < entities.size(); ei++) {
                Entity entity = entities.get(ei);
                if (!(entity instanceof Projectile)) continue;

                worldTotal++;

                // Per-player count
                if (entity instanceof Projectile) {
                    ProjectileSource source = ((Projectile) entity).getShooter();
                    if (source instanceof Player) {
                        UUID uid = ((Player) source).getUniqueId();
                        Integer prev = newPlayerCounts.get(uid);
                        newPlayerCounts.put(uid, prev == null ? 1 : prev + 1);
                    }
                }

                // Stuck-arrow cleanup — schedule removal on the entity's owning region.
                if (cleanupStuckArrows && entity instanceof Arrow) {
                    final Arrow arrow = (Arrow) entity;
                    // Only arrows lodged in a block qualify, so flying arrows are kept whatever
                    // their age. The default of 200 ticks is 10 s at 20 TPS.
                    if (arrow.isInBlock() && arrow.getTicksLived() >= stuckArrowAgeTicks) {
                        // Removal runs later on the entity's own scheduler, so the arrow may
                        // already be gone; isDead guards that case. Arrows queued for removal are
                        // still included in this sweep's counts.
                        plugin.scheduler().runAtEntity(arrow, new Runnable() {
                            @Override public void run() {
                                if (!arrow.isDead()) arrow.remove();
                            }
                        });
                    }
                }
            }

            // A world with zero projectiles gets no entry, which the launch handler treats as
            // under the cap.
            if (worldTotal > 0) newWorldCounts.put(worldName, worldTotal);
        }

        // Replace contents: clear + putAll, the hot path only reads.
        worldProjectileCount.clear();
        worldProjectileCount.putAll(newWorldCounts);

        playerProjectileCount.clear();
        playerProjectileCount.putAll(newPlayerCounts);
    }

    // ── adaptive lag check ───────────────────────────────────────────────

    private void checkLag() {
        PerformanceMonitorModule monitor = monitor();
        // Without an enabled monitor module, the caps are not reduced.
        if (monitor == null) { activeLagMultiplier = 1.0; return; }

        var snap = monitor.snapshot();
        // For example, tps1m 14.2 below a threshold of 16.0 gives a multiplier of 0.5, so the caps
        // become 250 per world and 10 per player. The multiplier returns to 1.0 on the first check
        // at or above the threshold.
        activeLagMultiplier = (snap.tps1m < lagTpsThreshold) ? lagCapMultiplier : 1.0;
    }

    private PerformanceMonitorModule monitor() {
        Object o = plugin.moduleManager().all().get("monitor");
        return (o instanceof PerformanceMonitorModule && ((PerformanceMonitorModule) o).isEnabled())
                ? (PerformanceMonitorModule) o : null;
    }

    // ── config ───────────────────────────────────────────────────────────

    private void readConfig() {
        FileConfiguration cfg = plugin.configManager().getModuleConfig(ID);
        ConfigValidator v = new ConfigValidator(plugin.getLogger(), ID);

        maxPerPlayer       = v.positiveInt("max_per_player",         cfg.getInt("max_per_player", 20), 20);
        maxPerWorld        = v.positiveInt("max_per_world",          cfg.getInt("max_per_world", 500), 500);
        cleanupStuckArrows = cfg.getBoolean("cleanup_stuck_arrows.enabled", true);
        stuckArrowAgeTicks = v.positiveInt("cleanup_stuck_arrows.age_ticks", cfg.getInt("cleanup_stuck_arrows.age_ticks", 200), 200);

        lagAwareEnabled  = cfg.getBoolean("lag_aware.enabled", true);
        lagTpsThreshold  = v.positiveDouble("lag_aware.tps_threshold",  cfg.getDouble("lag_aware.tps_threshold", 16.0), 16.0);
        lagCapMultiplier = v.fraction("lag_aware.cap_multiplier", cfg.getDouble("lag_aware.cap_multiplier", 0.50));

        sweepIntervalTicks = v.positiveLong("sweep_interval_ticks", cfg.getLong("sweep_interval_ticks", 100L), 100L);
        disabledWorlds.clear();
        List<String> raw = cfg.getStringList("disabled_worlds");
        // Null entries are skipped, and names are lowercased to match the launch-time lookup.
        for (int i = 0; i < raw.size(); i++) { String w = raw.get(i); if (w != null) disabledWorlds.add(w.toLowerCase()); }

        // The multiplier is reset so a reduction from before the reload does not persist; the next
        // checkLag sets it again.
        activeLagMultiplier = 1.0;
    }
}
