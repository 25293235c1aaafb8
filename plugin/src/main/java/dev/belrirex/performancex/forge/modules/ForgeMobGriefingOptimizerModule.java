/*
 * Decides whether specific mobs may change blocks. An inner handler, registered on the NeoForge
 * event bus during enable, receives each mob-griefing event and calls setCanGrief(false) when
 * shouldBlock returns true. shouldBlock combines the per-type config flags with a lag-mode flag.
 * If lag-aware mode is on, a scheduler task refreshes that flag every 100 ticks from the monitor's
 * 1-minute TPS, and the event handler reads it. Disabling the module cancels the task, unregisters
 * the handler and clears lag mode.
 */
package dev.belrirex.performancex.forge.modules;

import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.forge.ForgeAbstractModule;
import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.ForgeScheduler;

import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.Ghast;
import net.minecraft.world.entity.monster.Zombie;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityMobGriefingEvent;

/**
 * Cancels specific mob griefing (block modification) on NeoForge, with optional
 * near-total griefing cancellation while TPS is below a configured threshold.
 */
public final class ForgeMobGriefingOptimizerModule extends ForgeAbstractModule {

    /**
     * All six per-type flags default to false, so nothing is blocked until they are configured or
     * lag mode applies.
     */
    private boolean blockEndermanGriefing;
    private boolean blockCreeperGriefing;
    private boolean blockGhastGriefing;
    private boolean blockZombieGriefing;
    private boolean blockWitherGriefing;
    private boolean blockDragonGriefing;
    private boolean lagAware;
    private double  lagTpsThreshold;
    /**
     * Only takes effect while lagModeActive is true, and only for the types in isAnyCritical.
     */
    private boolean lagBlockAll;
    private List<String> disabledWorlds;

    private final ForgePerformanceMonitorModule monitor;
    /**
     * Volatile because the scheduler task writes it and the event handler reads it.
     */
    private volatile boolean   lagModeActive = false;
    private GriefingHandler    handler;
    /**
     * Stays NOOP when lag-aware mode is off, so onDisable can always cancel it.
     */
    private TaskHandle         lagTask = TaskHandle.NOOP;

    public ForgeMobGriefingOptimizerModule(ForgeScheduler scheduler,
                                           ForgeConfig config,
                                           ForgePerformanceMonitorModule monitor) {
        super(scheduler, config);
        this.monitor = monitor;
    }

    @Override public String id()          { return "mob-griefing-optimizer"; }
    @Override public String displayName() { return "Mob Griefing Optimizer (Forge)"; }

    @Override
    protected void onEnable() {
        ForgeConfig cfg = config.moduleConfig("mob-griefing-optimizer");

        blockEndermanGriefing = cfg.getBoolean("block_enderman_griefing", false);
        blockCreeperGriefing  = cfg.getBoolean("block_creeper_griefing", false);
        blockGhastGriefing    = cfg.getBoolean("block_ghast_griefing", false);
        blockZombieGriefing   = cfg.getBoolean("block_zombie_griefing", false);
        blockWitherGriefing   = cfg.getBoolean("block_wither_griefing", false);
        blockDragonGriefing   = cfg.getBoolean("block_dragon_griefing", false);
        // These are dotted keys that read from a nested lag_aware section.
        lagAware              = cfg.getBoolean("lag_aware.enabled", true);
        lagTpsThreshold       = cfg.getDouble("lag_aware.tps_threshold", 14.0);
        lagBlockAll           = cfg.getBoolean("lag_aware.block_all", true);
        disabledWorlds        = cfg.getStringList("disabled_worlds");

        handler = new GriefingHandler();
        // The handler instance is kept so the same object can be unregistered in onDisable.
        NeoForge.EVENT_BUS.register(handler);

        if (lagAware) {
            // Runs every 100 ticks, which is about five seconds at 20 TPS. Without this task
            // lagModeActive stays false, and only the per-type flags apply.
            lagTask = scheduler.repeatGlobal(100L, 100L, this::checkLag);
        }
    }

    @Override
    protected void onDisable() {
        lagTask.cancel(); lagTask = TaskHandle.NOOP;
        if (handler != null) {
            NeoForge.EVENT_BUS.unregister(handler);
            handler = null;
        }
        // Resetting this means a later re-enable starts out of lag mode.
        lagModeActive = false;
    }

    private void checkLag() {
        // A disabled monitor forces lag mode off rather than relying on its estimate.
        if (!monitor.isEnabled()) { lagModeActive = false; return; }
        // The comparison is strict: with the threshold at 14.0, a TPS of 13.2 turns lag mode on,
        // while exactly 14.0 does not.
        lagModeActive = monitor.tps1m() < lagTpsThreshold;
    }

    /**
     * Zombie is not in the critical set, so zombies are blocked only by their own flag, even
     * during lag mode.
     */
    private boolean shouldBlock(Entity entity) {
        // While lag mode and block_all are both on, every isAnyCritical entity is blocked, and the
        // per-type flags still apply to the rest.
        if (lagModeActive && lagBlockAll && isAnyCritical(entity)) return true;
        if (blockEndermanGriefing && entity instanceof EnderMan)     return true;
        if (blockCreeperGriefing  && entity instanceof Creeper)      return true;
        if (blockGhastGriefing    && entity instanceof Ghast)        return true;
        if (blockZombieGriefing   && entity instanceof Zombie)       return true;
        if (blockWitherGriefing   && entity instanceof WitherBoss)   return true;
        if (blockDragonGriefing   && entity instanceof EnderDragon)  return true;
        return false;
    }

    /**
     * Covers five types: Enderman, Creeper, Ghast, Wither and Ender Dragon.
     */
    private static boolean isAnyCritical(Entity e) {
        return e instanceof EnderMan || e instanceof Creeper || e instanceof Ghast ||
               e instanceof WitherBoss || e instanceof EnderDragon;
    }

    /**
     * A non-static inner class, so it reads the module's current fields and lag flag directly.
     */
    private final class GriefingHandler {

        /**
         * Runs at LOW priority, after listeners registered at normal priority.
         */
        @SubscribeEvent(priority = EventPriority.LOW)
        public void onMobGriefing(EntityMobGriefingEvent event) {
            // If griefing is already disallowed, there is nothing to cancel.
            if (!event.isMobGriefingEnabled()) return;
            Entity entity = event.getEntity();
            // Client-side levels are ignored; only server-side griefing is filtered.
            if (entity.level().isClientSide()) return;
            if (disabledWorlds.contains(entity.level().dimension().location().toString())) return;
            // This only ever denies griefing and never turns it back on.
            if (shouldBlock(entity)) event.setCanGrief(false);
        }
    }
}
