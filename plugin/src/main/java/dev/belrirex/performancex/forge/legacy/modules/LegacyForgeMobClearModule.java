/*
 * Counts down to a periodic clear of mobs in each level not listed in disabled_worlds, and
 * broadcasts a chat warning when the countdown reaches the configured number of seconds. A task
 * repeating every 20 ticks drives the countdown. Each time the countdown reaches zero,
 * performClear removes mobs of the enabled categories, sparing named, leashed, riding, ridden,
 * villager and tamed mobs as configured, and then the countdown restarts. With lag_aware on, the
 * warning and the clear only happen while the monitor reports lag for the configured TPS.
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
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Periodically clears mobs across all levels, with a warning broadcast beforehand.
 */
public final class LegacyForgeMobClearModule extends LegacyForgeAbstractModule {

    private int intervalSeconds;
    private int warnSeconds;
    private boolean clearMonsters;
    private boolean clearAnimals;
    private boolean clearAmbient;
    private boolean spareVillagers;
    private boolean spareLeashed;
    private boolean spareNamed;
    private double lagTpsThreshold;
    private boolean lagAware;
    private List<String> disabledWorlds;

    private final LegacyForgePerformanceMonitorModule monitor;
    private TaskHandle clearTask = TaskHandle.NOOP;
    /**
     * Ticks left in the current cycle; set to intervalSeconds times 20 on enable and after each
     * clear.
     */
    private int ticksUntilClear;

    public LegacyForgeMobClearModule(LegacyForgeScheduler scheduler, LegacyForgeConfig config,
                                     LegacyForgePerformanceMonitorModule monitor) {
        super(scheduler, config);
        this.monitor = monitor;
    }

    @Override public String id()          { return "mob-clear"; }
    @Override public String displayName() { return "Mob Clear (Forge Legacy)"; }

    @Override
    protected void onEnable() {
        LegacyForgeConfig cfg = config.moduleConfig("mob-clear");
        intervalSeconds  = cfg.getInt("interval_seconds", 600);
        warnSeconds      = cfg.getInt("warn_seconds", 60);
        clearMonsters    = cfg.getBoolean("clear_monsters", true);
        clearAnimals     = cfg.getBoolean("clear_animals", false);
        clearAmbient     = cfg.getBoolean("clear_ambient", true);
        spareVillagers   = cfg.getBoolean("spare_villagers", true);
        spareLeashed     = cfg.getBoolean("spare_leashed", true);
        spareNamed       = cfg.getBoolean("spare_named", true);
        lagAware         = cfg.getBoolean("lag_aware", true);
        lagTpsThreshold  = cfg.getDouble("lag_tps_threshold", 15.0);
        disabledWorlds   = cfg.getStringList("disabled_worlds");

        // The default of 600 seconds gives 12000 ticks before the first clear.
        ticksUntilClear = intervalSeconds * 20;
        clearTask = scheduler.repeatGlobal(20L, 20L, this::tick);
    }

    @Override
    protected void onDisable() {
        clearTask.cancel(); clearTask = TaskHandle.NOOP;
    }

    // Runs once every 20 ticks, so the countdown advances by 20 ticks per call.
    private void tick() {
        ticksUntilClear -= 20;
        // Integer division; with warn_seconds 60, the warning goes out on the call that brings the
        // count to 1200, once per cycle. A warn_seconds at or above intervalSeconds is never
        // reached, because the first call already lowers the count below the full interval.
        int secondsLeft = ticksUntilClear / 20;
        if (secondsLeft == warnSeconds && (!lagAware || monitor.isLagging(lagTpsThreshold))) broadcastWarning(secondsLeft);
        // The countdown restarts even when performClear returns early without lag, so a skipped
        // clear waits a full interval.
        if (ticksUntilClear <= 0) { performClear(); ticksUntilClear = intervalSeconds * 20; }
    }

    private void performClear() {
        // Lag is checked again here, so the warning and the clear are decided separately, each at
        // its own moment.
        if (lagAware && !monitor.isLagging(lagTpsThreshold)) return;
        MinecraftServer server = net.minecraftforge.server.ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;

        int total = 0;
        for (ServerLevel level : getAllLevels(server)) {
            if (disabledWorlds.contains(getDimensionId(level))) continue;
            // Mobs are collected first and discarded after the loop, so the level's entity
            // collection is not changed while it is being iterated.
            List<Entity> toRemove = new ArrayList<>();
            for (Entity e : getLevelEntities(level)) {
                if (isEntityRemoved(e) || e instanceof Player) continue;
                if (!(e instanceof Mob)) continue;
                Mob mob = (Mob) e;
                MobCategory cat = entityGetCategory(mob);
                // Ambient clearing also covers WATER_AMBIENT; mobs in any category not listed here
                // are left alone.
                boolean shouldClear = (clearMonsters && cat == MobCategory.MONSTER)
                    || (clearAnimals   && cat == MobCategory.CREATURE)
                    || (clearAmbient   && (cat == MobCategory.AMBIENT || cat == MobCategory.WATER_AMBIENT));
                if (!shouldClear) continue;
                if (spareNamed   && entityHasCustomName(mob)) continue;
                if (spareLeashed && entityIsLeashed(mob)) continue;
                // Mobs riding something or carrying passengers are always kept, whatever the
                // config says.
                if (entityIsPassenger(mob) || !entityGetPassengers(mob).isEmpty()) continue;
                if (spareVillagers && mob instanceof AbstractVillager) continue;
                // Tamed animals are spared unconditionally; no setting controls this.
                if (mob instanceof TamableAnimal && entityIsTame(mob)) continue;
                toRemove.add(mob);
            }
            toRemove.forEach(LegacyForgeAbstractModule::discardEntity);
            total += toRemove.size();
        }
        if (total > 0) {
            dev.belrirex.performancex.forge.legacy.PerformanceXLegacyForgeMod.LOGGER
                .info("[mob-clear] Cleared {} mobs.", total);
        }
    }

    private void broadcastWarning(int seconds) {
        MinecraftServer server = net.minecraftforge.server.ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        // Sent to every online player as a system chat message; false puts it in chat rather than
        // the action bar overlay.
        server.getPlayerList().broadcastSystemMessage(
            Component.literal("[PerformanceX] Mobs will be cleared in " + seconds + " seconds."), false);
    }
}
