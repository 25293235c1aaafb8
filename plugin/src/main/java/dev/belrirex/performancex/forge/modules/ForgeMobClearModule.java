/*
 * Clears mobs on a repeating countdown. The global scheduler runs tick() once per second, and
 * tick() lowers a tick counter and checks two points. When the remaining seconds equal
 * warnSeconds, it broadcasts a warning to all players. When the counter reaches zero, it runs
 * performClear() and restarts the countdown. performClear() scans every loaded level, collects the
 * mobs that match the category and spare rules, and discards them. If lag-aware mode is on, both
 * the warning and the clear only go ahead while the shared monitor reports TPS below the
 * threshold. All settings are read in onEnable, so they hold values only after the module is
 * enabled.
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
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * Scheduler-driven mob clearing for NeoForge: periodically removes hostile / passive /
 * ambient mobs from loaded levels using configurable spare rules and a shared per-second tick.
 */
public final class ForgeMobClearModule extends ForgeAbstractModule {

    private int intervalSeconds, warnSeconds;
    private boolean clearMonsters, clearAnimals, clearAmbient;
    private boolean spareVillagers, spareLeashed, spareNamed;
    private double  lagTpsThreshold;
    private boolean lagAware;
    private List<String> disabledWorlds;

    private final ForgePerformanceMonitorModule monitor;
    /**
     * Starts as NOOP so that onDisable can cancel it even if the task was never started.
     */
    private TaskHandle clearTask   = TaskHandle.NOOP;
    /**
     * Counts down in game ticks, not seconds; tick() lowers it by 20 on each one-second run.
     */
    private int        ticksUntilClear;

    /**
     * Creates a mob-clear module that uses the given monitor for optional lag-aware skipping.
     *
     * @param scheduler Forge scheduler for the per-second tick
     * @param config    Forge config tree
     * @param monitor   performance monitor used for TPS-based skipping
     */
    public ForgeMobClearModule(ForgeScheduler scheduler,
                               ForgeConfig config,
                               ForgePerformanceMonitorModule monitor) {
        super(scheduler, config);
        this.monitor = monitor;
    }

    /**
     * @return the stable module id {@code "mob-clear"}
     */
    @Override public String id()          { return "mob-clear"; }
    /**
     * @return the human-readable module name
     */
    @Override public String displayName() { return "Mob Clear (Forge)"; }

    /**
     * Loads interval / spare / lag rules and starts the one-second countdown task.
     */
    @Override
    protected void onEnable() {
        ForgeConfig cfg = config.moduleConfig("mob-clear");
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
        // With the default 600-second interval this starts at 12000 ticks.
        ticksUntilClear  = intervalSeconds * 20;

        // Waits 20 ticks before the first run, then repeats every 20 ticks, which matches the 20
        // subtracted in tick().
        clearTask = scheduler.repeatGlobal(20L, 20L, this::tick);
    }

    /**
     * Cancels the countdown task.
     */
    @Override
    protected void onDisable() {
        clearTask.cancel();
        // Putting NOOP back means a second onDisable only cancels a no-op handle.
        clearTask = TaskHandle.NOOP;
    }

    private void tick() {
        // Runs once every 20 ticks
        ticksUntilClear -= 20;
        // Integer division. With the defaults, secondsLeft equals 60 once the counter reaches
        // 1200, which is after 540 runs. Because this is an equality check, the warning fires at
        // most once per cycle.
        int secondsLeft = ticksUntilClear / 20;
        // In lag-aware mode this uses the same lag gate as performClear, but it checks it at
        // warning time, so the lag state may differ when the clear runs.
        if (secondsLeft == warnSeconds && (!lagAware || monitor.isLagging(lagTpsThreshold))) broadcastWarning(secondsLeft);
        if (ticksUntilClear <= 0) {
            performClear();
            // The counter resets even when performClear returned early, so a skipped clear waits a
            // full interval before the next attempt.
            ticksUntilClear = intervalSeconds * 20;
        }
    }

    private void performClear() {
        // When not lagging in lag-aware mode, nothing is removed in any level.
        if (lagAware && !monitor.isLagging(lagTpsThreshold)) return;

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;

        int total = 0;
        for (ServerLevel level : server.getAllLevels()) {
            // The dimension id string, such as "minecraft:overworld", is matched against the
            // disabled_worlds entries.
            String worldKey = level.dimension().location().toString();
            if (disabledWorlds.contains(worldKey)) continue;

            // Matches are collected first and discarded after the scan, so the level's entity
            // iteration is not changed while the loop runs.
            List<Entity> toRemove = new ArrayList<>();
            for (Entity e : level.getAllEntities()) {
                if (e.isRemoved() || e instanceof Player) continue;
                if (!(e instanceof Mob mob)) continue;

                MobCategory cat  = mob.getType().getCategory();
                // MONSTER maps to clear_monsters, CREATURE to clear_animals, and both AMBIENT and
                // WATER_AMBIENT to clear_ambient. Other categories are never cleared.
                boolean shouldClear =
                    (clearMonsters && cat == MobCategory.MONSTER) ||
                    (clearAnimals  && cat == MobCategory.CREATURE)  ||
                    (clearAmbient  && (cat == MobCategory.AMBIENT || cat == MobCategory.WATER_AMBIENT));

                if (!shouldClear) continue;
                if (spareNamed     && mob.hasCustomName()) continue;
                if (spareLeashed   && mob.isLeashed())     continue;
                // Riders, vehicles and tamed animals (see below) are always spared, whatever the
                // config says.
                if (mob.isPassenger() || !mob.getPassengers().isEmpty()) continue;
                if (spareVillagers && mob instanceof AbstractVillager) continue;
                if (mob instanceof TamableAnimal tame && tame.isTame()) continue;

                toRemove.add(mob);
            }
            toRemove.forEach(Entity::discard);
            // The total adds up removals across all levels and is used only for the log line.
            total += toRemove.size();
        }
        if (total > 0) PerformanceXForgeMod.LOGGER.info("[mob-clear] Cleared {} mobs.", total);
    }

    private void broadcastWarning(int seconds) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        // Sends a system chat message to every player; the false argument means it goes to chat
        // rather than the action bar.
        server.getPlayerList().broadcastSystemMessage(
            Component.literal("[PerformanceX] Mobs will be cleared in " + seconds + " seconds."), false);
    }
}
