/*
 * Periodically discards every ground item in the loaded worlds that are not disabled, with a chat
 * warning shortly before. A task firing every 20 ticks counts ticksUntilClear down by 20. At the
 * warning mark it broadcasts, and at zero or below it attempts the clear and restarts the
 * countdown. With lag awareness on, the warning and the clear happen only while the monitor
 * reports lag below the threshold, but the countdown restarts either way.
 */
package dev.belrirex.performancex.forge.modules;

import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.forge.ForgeAbstractModule;
import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.ForgeScheduler;
import dev.belrirex.performancex.forge.PerformanceXForgeMod;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * Forge periodic item clear.
 *
 * <p>Removes all {@link ItemEntity} instances in every loaded world when the
 * configured interval expires. When lag-aware, the clear only runs while TPS
 * is below the configured threshold.</p>
 */
public final class ForgeItemClearModule extends ForgeAbstractModule {

    private int intervalSeconds;
    private int warnSeconds;
    private List<String> disabledWorlds;
    private boolean lagAware;
    private double lagTpsThreshold;

    private final ForgePerformanceMonitorModule monitor;
    private TaskHandle clearTask = TaskHandle.NOOP;
    /**
     * Counts down in steps of 20 from intervalSeconds * 20; it is reset by onEnable and after each
     * clear attempt.
     */
    private int ticksUntilClear;

    public ForgeItemClearModule(ForgeScheduler scheduler, ForgeConfig config,
                                 ForgePerformanceMonitorModule monitor) {
        super(scheduler, config);
        this.monitor = monitor;
    }

    @Override public String id()          { return "item-clear"; }
    @Override public String displayName() { return "Item Clear (Forge)"; }

    @Override
    protected void onEnable() {
        ForgeConfig cfg = config.moduleConfig("item-clear");
        intervalSeconds  = cfg.getInt("interval_seconds", 300);
        warnSeconds      = cfg.getInt("warn_seconds", 30);
        lagAware         = cfg.getBoolean("lag_aware", true);
        lagTpsThreshold  = cfg.getDouble("lag_tps_threshold", 16.0);
        disabledWorlds   = cfg.getStringList("disabled_worlds");

        // The default of 300 s becomes 6000 ticks, which reaches zero on the 300th tick call.
        ticksUntilClear = intervalSeconds * 20;
        clearTask = scheduler.repeatGlobal(20L, 20L, this::tick);
    }

    @Override
    protected void onDisable() {
        // ticksUntilClear is left as it is; the next onEnable resets it.
        clearTask.cancel();
        clearTask = TaskHandle.NOOP;
    }

    private void tick() {
        // Runs once every 20 ticks
        ticksUntilClear -= 20;
        // Integer division. The counter moves in whole steps of 20, so secondsLeft is exact; for
        // example, 600 ticks gives 30.
        int secondsLeft = ticksUntilClear / 20;

        // Matches once per cycle, on the call where secondsLeft equals warnSeconds. The first
        // value seen is intervalSeconds - 1, so a warnSeconds at or above intervalSeconds never
        // matches.
        if (secondsLeft == warnSeconds && (!lagAware || monitor.isLagging(lagTpsThreshold))) {
            broadcastWarning(secondsLeft);
        }

        if (ticksUntilClear <= 0) {
            performClear();
            // The countdown restarts even when performClear returned early because the server was
            // not lagging, so a skipped clear waits a full interval.
            ticksUntilClear = intervalSeconds * 20;
        }
    }

    private void performClear() {
        if (lagAware && !monitor.isLagging(lagTpsThreshold)) return;

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;

        int total = 0;
        for (ServerLevel level : server.getAllLevels()) {
            String worldName = level.dimension().location().toString();
            if (disabledWorlds.contains(worldName)) continue;

            // Items are gathered first and discarded after the loop, so entities are not removed
            // while the level's entity iteration is running.
            List<ItemEntity> toRemove = new ArrayList<>();
            for (Entity e : level.getAllEntities()) {
                // The isRemoved check keeps items that are already removed out of both the discard
                // and the logged count.
                if (e instanceof ItemEntity && !e.isRemoved()) {
                    toRemove.add((ItemEntity) e);
                }
            }
            toRemove.forEach(Entity::discard);
            total += toRemove.size();
        }

        // Nothing is logged when no items were removed.
        if (total > 0) {
            PerformanceXForgeMod.LOGGER.info("[item-clear] Cleared {} ground items.", total);
        }
    }

    private void broadcastWarning(int seconds) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        // The false argument is the overlay flag, so the message goes to chat rather than the
        // action bar.
        server.getPlayerList().broadcastSystemMessage(
                Component.literal(
                        "[PerformanceX] Ground items will be cleared in " + seconds + " seconds."),
                false);
    }
}
