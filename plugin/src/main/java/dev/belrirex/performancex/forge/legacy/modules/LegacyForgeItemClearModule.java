/*
 * Counts down to a periodic clear of every ground item entity. A once-per-second task lowers a
 * tick counter, broadcasts a chat warning when the remaining seconds equal warn_seconds, and
 * clears items when the counter reaches zero, then resets it. With lag_aware on, both the warning
 * and the clear happen only if the performance monitor reports lag at that moment, while the
 * countdown keeps running either way.
 */
package dev.belrirex.performancex.forge.legacy.modules;

import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.forge.legacy.LegacyForgeAbstractModule;
import dev.belrirex.performancex.forge.legacy.LegacyForgeConfig;
import dev.belrirex.performancex.forge.legacy.LegacyForgeScheduler;
import dev.belrirex.performancex.forge.legacy.PerformanceXLegacyForgeMod;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraftforge.server.ServerLifecycleHooks;

public final class LegacyForgeItemClearModule extends LegacyForgeAbstractModule {

    private final LegacyForgePerformanceMonitorModule monitor;

    private int intervalSeconds;
    private int warnSeconds;
    private List<String> disabledWorlds;
    private boolean lagAware;
    private double lagTpsThreshold;

    private TaskHandle clearTask = TaskHandle.NOOP;

    /**
     * Only tick changes this after onEnable; it always drops in steps of 20.
     */
    private int ticksUntilClear;

    public LegacyForgeItemClearModule(LegacyForgeScheduler scheduler, LegacyForgeConfig config,
                                      LegacyForgePerformanceMonitorModule monitor) {
        super(scheduler, config);
        this.monitor = monitor;
    }

    @Override public String id() { return "item-clear"; }
    @Override public String displayName() { return "Item Clear (Forge Legacy)"; }

    @Override
    protected void onEnable() {
        LegacyForgeConfig cfg = config.moduleConfig("item-clear");
        intervalSeconds = cfg.getInt("interval_seconds", 300);
        warnSeconds = cfg.getInt("warn_seconds", 30);
        lagAware = cfg.getBoolean("lag_aware", true);
        lagTpsThreshold = cfg.getDouble("lag_tps_threshold", 16.0);
        disabledWorlds = cfg.getStringList("disabled_worlds");

        // Example: 300 seconds gives 6000 ticks, reached after 300 calls of tick.
        ticksUntilClear = intervalSeconds * 20;
        clearTask = scheduler.repeatGlobal(20, 20, this::tick);
    }

    @Override
    protected void onDisable() {
        clearTask.cancel();
        clearTask = TaskHandle.NOOP;
    }

    private void tick() {
        // Runs once every 20 ticks
        ticksUntilClear -= 20;
        // The warning matches exactly one call, so it fires only if warnSeconds is below
        // intervalSeconds; with the defaults it fires when 600 ticks remain, 270 calls in.
        int secondsLeft = ticksUntilClear / 20;

        if (secondsLeft == warnSeconds && (!lagAware || monitor.isLagging(lagTpsThreshold))) {
            broadcastWarning(secondsLeft);
        }

        if (ticksUntilClear <= 0) {
            performClear();
            // The counter resets here even if performClear returned early because there was no
            // lag, so the next check is a full interval away.
            ticksUntilClear = intervalSeconds * 20;
        }
    }

    private void performClear() {
        // With lag_aware on, items are cleared only while the monitor reports lag.
        if (lagAware && !monitor.isLagging(lagTpsThreshold)) return;

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;

        int total = 0;
        for (ServerLevel level : getAllLevels(server)) {
            if (disabledWorlds.contains(getDimensionId(level))) continue;

            // Items are gathered first and discarded after the scan, so removal happens outside
            // iteration over the level's entities.
            List<ItemEntity> toRemove = new ArrayList<ItemEntity>();
            for (Entity e : getLevelEntities(level)) {
                if (!(e instanceof ItemEntity)) continue;
                // Entities already marked removed are left out, so the logged total counts only
                // items this pass discarded.
                if (!isEntityRemoved(e)) toRemove.add((ItemEntity) e);
            }
            toRemove.forEach(e -> discardEntity(e));
            total += toRemove.size();
        }
        if (total > 0) {
            PerformanceXLegacyForgeMod.LOGGER.info("[item-clear] Cleared {} ground items.", total);
        }
    }

    private void broadcastWarning(int seconds) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        // The false argument is the overlay flag, so the text goes to chat rather than the action
        // bar.
        server.getPlayerList().broadcastSystemMessage(
                Component.literal("[PerformanceX] Ground items will be cleared in " + seconds + " seconds."), false);
    }
}
