/*
 * Caps the number of item frames per level by removing surplus frames that are far from every
 * player. A sweep task runs at the configured interval, which is never less than 20 ticks. When
 * lag_aware is on, a second task checks the monitor's one-minute TPS every 100 ticks and sets a
 * shared volatile flag. While that flag is set, the sweep uses a smaller player radius, so more
 * frames can be removed. The default max_per_world of 0 turns sweeping off.
 */
package dev.belrirex.performancex.forge.legacy.modules;

import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.forge.legacy.LegacyForgeAbstractModule;
import dev.belrirex.performancex.forge.legacy.LegacyForgeConfig;
import dev.belrirex.performancex.forge.legacy.LegacyForgeScheduler;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.server.ServerLifecycleHooks;

public final class LegacyForgeItemFrameOptimizerModule extends LegacyForgeAbstractModule {

    private final LegacyForgePerformanceMonitorModule monitor;

    private int sweepIntervalTicks;
    /**
     * Squared once here so sweeps can compare with distanceToSqr and skip square roots; 64 blocks
     * becomes 4096.
     */
    private double playerRadiusSq;
    private double lagPlayerRadiusSq;
    private int maxPerWorld;
    private boolean lagAware;
    private double lagTpsThreshold;
    private List<String> disabledWorlds;

    /**
     * Written only by checkLag and cleared on disable; read by sweep to pick the radius.
     */
    private volatile boolean lagModeActive = false;

    private TaskHandle sweepTask = TaskHandle.NOOP;
    private TaskHandle lagCheckTask = TaskHandle.NOOP;

    public LegacyForgeItemFrameOptimizerModule(LegacyForgeScheduler scheduler, LegacyForgeConfig config,
                                               LegacyForgePerformanceMonitorModule monitor) {
        super(scheduler, config);
        this.monitor = monitor;
    }

    @Override public String id() { return "item-frame-optimizer"; }
    @Override public String displayName() { return "Item Frame Optimizer (Forge Legacy)"; }

    @Override
    protected void onEnable() {
        LegacyForgeConfig cfg = config.moduleConfig("item-frame-optimizer");
        sweepIntervalTicks = Math.max(20, cfg.getInt("sweep_interval_ticks", 100));
        double radius = cfg.getDouble("player_visibility_radius", 64.0);
        double lagRadius = cfg.getDouble("lag_player_visibility_radius", 48.0);
        playerRadiusSq    = radius * radius;
        lagPlayerRadiusSq = lagRadius * lagRadius;
        maxPerWorld  = cfg.getInt("max_per_world", 0);
        lagAware     = cfg.getBoolean("lag_aware.enabled", true);
        lagTpsThreshold = cfg.getDouble("lag_aware.tps_threshold", 15.0);
        disabledWorlds = cfg.getStringList("disabled_worlds");

        sweepTask = scheduler.repeatGlobal(sweepIntervalTicks, sweepIntervalTicks, this::sweep);
        if (lagAware) {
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
        if (!monitor.isEnabled()) { lagModeActive = false; return; }
        // Uses a strict comparison, so a TPS exactly at the threshold does not count as lag; a
        // disabled monitor always clears the mode.
        lagModeActive = monitor.tps1m() < lagTpsThreshold;
    }

    private void sweep() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null || maxPerWorld <= 0) return;

        double radiusSq = lagModeActive ? lagPlayerRadiusSq : playerRadiusSq;

        for (ServerLevel level : getAllLevels(server)) {
            if (disabledWorlds.contains(getDimensionId(level))) continue;

            // Players are copied once per level and reused for every frame's distance check.
            List<Player> players = new ArrayList<>(getLevelPlayers(level));

            List<ItemFrame> frames = new ArrayList<ItemFrame>();
            for (Entity e : getLevelEntities(level)) {
                if (e instanceof ItemFrame) frames.add((ItemFrame) e);
            }
            // Example: 70 frames with a cap of 50 leaves 20 to remove, taken in the order the
            // entity collection yields them.
            if (frames.size() <= maxPerWorld) continue;

            // Frames near a player are skipped without lowering toRemove, so when many frames are
            // near players, fewer than the surplus may be removed.
            for (int toRemove = frames.size() - maxPerWorld, i = 0;
                 toRemove > 0 && i < frames.size(); i++) {
                ItemFrame frame = frames.get(i);
                if (isNearPlayer(frame, players, radiusSq)) continue;
                discardEntity(frame);
                toRemove--;
            }
        }
    }

    private static boolean isNearPlayer(ItemFrame frame, List<Player> players, double radiusSq) {
        for (Player p : players) {
            // Measured in three dimensions from the player to the frame; true for the first player
            // inside the radius.
            if (p.distanceToSqr(frame) <= radiusSq) return true;
        }
        return false;
    }
}
