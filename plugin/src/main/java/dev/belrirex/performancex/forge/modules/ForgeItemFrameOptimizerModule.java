/*
 * Removes surplus item frames from each world on a repeating schedule once that world holds more
 * frames than the configured cap. onEnable reads the config and starts a sweep task. When
 * lag-aware mode is on, it also starts a task that polls the shared monitor's one-minute TPS.
 * checkLag writes lagModeActive, and sweep reads it to pick the smaller squared radius. A frame is
 * kept whenever any player in its level is within that radius, so a sweep can end with the world
 * still over the cap. onDisable cancels both tasks and clears lag mode.
 */
package dev.belrirex.performancex.forge.modules;

import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.forge.ForgeAbstractModule;
import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.ForgeScheduler;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * Optimizes item frames by enforcing per-world caps, removing surplus
 * item frames that are outside the configured player radius.
 *
 * <p>While lag-aware mode detects low TPS, a smaller player radius is used.</p>
 */
public final class ForgeItemFrameOptimizerModule extends ForgeAbstractModule {

    private final ForgePerformanceMonitorModule monitor;

    /**
     * Volatile because checkLag writes it and sweep reads it from separately scheduled tasks.
     */
    private volatile boolean lagModeActive = false;

    private int     sweepIntervalTicks;
    /**
     * Radii are stored squared so distance checks skip a square root; the default 64 becomes 4096
     * and the lag default 48 becomes 2304.
     */
    private double  playerRadiusSq;
    private double  lagPlayerRadiusSq;
    private int     maxPerWorld;
    private boolean lagAware;
    private double  lagTpsThreshold;
    private List<String> disabledWorlds;

    private TaskHandle sweepTask   = TaskHandle.NOOP;
    private TaskHandle lagCheckTask = TaskHandle.NOOP;

    public ForgeItemFrameOptimizerModule(ForgeScheduler scheduler, ForgeConfig config,
                                          ForgePerformanceMonitorModule monitor) {
        super(scheduler, config);
        this.monitor = monitor;
    }

    @Override public String id()          { return "item-frame-optimizer"; }
    @Override public String displayName() { return "Item Frame Optimizer (Forge)"; }

    @Override
    protected void onEnable() {
        ForgeConfig cfg = config.moduleConfig(id());
        // Floored at 20 ticks, so a configured value of 5 is raised to 20.
        sweepIntervalTicks = Math.max(20, cfg.getInt("sweep_interval_ticks", 100));
        double radius      = cfg.getDouble("player_visibility_radius", 64.0);
        double lagRadius   = cfg.getDouble("lag_player_visibility_radius", 48.0);
        playerRadiusSq     = radius * radius;
        lagPlayerRadiusSq  = lagRadius * lagRadius;
        // The default 0 means no cap, and sweep then skips every world.
        maxPerWorld        = cfg.getInt("max_per_world", 0);
        lagAware           = cfg.getBoolean("lag_aware.enabled", true);
        lagTpsThreshold    = cfg.getDouble("lag_aware.tps_threshold", 15.0);
        disabledWorlds     = cfg.getStringList("disabled_worlds");

        sweepTask = scheduler.repeatGlobal(sweepIntervalTicks, sweepIntervalTicks, this::sweep);
        if (lagAware) {
            // Lag polling uses its own fixed 100-tick values rather than the sweep interval.
            lagCheckTask = scheduler.repeatGlobal(100, 100, this::checkLag);
        }
    }

    @Override
    protected void onDisable() {
        sweepTask.cancel();
        sweepTask = TaskHandle.NOOP;
        lagCheckTask.cancel();
        lagCheckTask = TaskHandle.NOOP;
        lagModeActive = false;
    }

    private void checkLag() {
        // With the monitor off there is no TPS reading, so the normal radius is used.
        if (!monitor.isEnabled()) { lagModeActive = false; return; }
        lagModeActive = monitor.tps1m() < lagTpsThreshold;
    }

    private void sweep() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;

        double radiusSq = lagModeActive ? lagPlayerRadiusSq : playerRadiusSq;

        for (ServerLevel level : server.getAllLevels()) {
            if (disabledWorlds.contains(level.dimension().location().toString())) continue;
            if (maxPerWorld <= 0) continue;

            // Copied once so every frame in this level is checked against the same player list.
            List<Player> players = new ArrayList<>(level.players());
            List<ItemFrame> frames = new ArrayList<>();
            for (Entity e : level.getAllEntities()) {
                if (e instanceof ItemFrame) frames.add((ItemFrame) e);
            }

            if (frames.size() <= maxPerWorld) continue;

            // Example: 120 frames with a cap of 100 gives 20 to remove; frames near a player are
            // skipped, in the order the level lists them.
            int toRemove = frames.size() - maxPerWorld;
            for (ItemFrame frame : frames) {
                if (toRemove <= 0) break;
                if (isNearPlayer(frame, players, radiusSq)) continue;
                frame.discard();
                toRemove--;
            }

            // Logs only when fewer frames could be removed than needed; with 15 far frames out of
            // 20 needed, toRemove ends at 5 and the message reports 120 - 100 - 5 = 15 removed.
            if (toRemove > 0) {
                LOGGER.info("[ItemFrameOptimizer] {} world over cap — removed {} frames.",
                        level.dimension().location(), frames.size() - maxPerWorld - toRemove);
            }
        }
    }

    private static boolean isNearPlayer(ItemFrame frame, List<Player> players, double radiusSq) {
        for (Player p : players) {
            // Compares squared distance with the squared radius, so a frame exactly on the radius
            // counts as near.
            if (p.distanceToSqr(frame) <= radiusSq) return true;
        }
        return false;
    }
}
