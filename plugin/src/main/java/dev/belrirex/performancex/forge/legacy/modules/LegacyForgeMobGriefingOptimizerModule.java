/*
 * Denies Forge's mob griefing event for mob types chosen per type in config and, optionally, for a
 * fixed set of types while the server is lagging. onEnable registers the instance on the Forge
 * event bus. If lag awareness is on, it also starts a task that refreshes a lag flag from the
 * monitor's one-minute TPS every 100 ticks. The event handler reads that flag, so block_all
 * applies only after the first refresh and never when lag awareness is off. onDisable unregisters
 * the handler, cancels the task and clears the flag.
 */
package dev.belrirex.performancex.forge.legacy.modules;

import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.forge.legacy.LegacyForgeAbstractModule;
import dev.belrirex.performancex.forge.legacy.LegacyForgeConfig;
import dev.belrirex.performancex.forge.legacy.LegacyForgeScheduler;

import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.Ghast;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityMobGriefingEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Prevents specific mobs from griefing blocks.
 * Uses Forge's EntityMobGriefingEvent.
 */
public final class LegacyForgeMobGriefingOptimizerModule extends LegacyForgeAbstractModule {

    private final LegacyForgePerformanceMonitorModule monitor;

    private boolean blockEndermanGriefing;
    private boolean blockCreeperGriefing;
    private boolean blockGhastGriefing;
    private boolean blockZombieGriefing;
    private boolean blockWitherGriefing;
    private boolean blockDragonGriefing;
    private boolean lagAware;
    private double  lagTpsThreshold;
    private boolean lagBlockAll;
    private List<String> disabledWorlds;

    /**
     * Written by checkLag and read by onMobGriefing; volatile makes each write visible to the
     * handler on any thread.
     */
    private volatile boolean lagModeActive = false;
    private TaskHandle lagTask = TaskHandle.NOOP;

    public LegacyForgeMobGriefingOptimizerModule(LegacyForgeScheduler scheduler, LegacyForgeConfig config,
                                                 LegacyForgePerformanceMonitorModule monitor) {
        super(scheduler, config);
        this.monitor = monitor;
    }

    @Override public String id()          { return "mob-griefing-optimizer"; }
    @Override public String displayName() { return "Mob Griefing Optimizer (Forge Legacy)"; }

    @Override
    protected void onEnable() {
        LegacyForgeConfig cfg = config.moduleConfig("mob-griefing-optimizer");
        blockEndermanGriefing = cfg.getBoolean("block_enderman_griefing", false);
        blockCreeperGriefing  = cfg.getBoolean("block_creeper_griefing",  false);
        blockGhastGriefing    = cfg.getBoolean("block_ghast_griefing",    false);
        blockZombieGriefing   = cfg.getBoolean("block_zombie_griefing",   false);
        blockWitherGriefing   = cfg.getBoolean("block_wither_griefing",   false);
        blockDragonGriefing   = cfg.getBoolean("block_dragon_griefing",   false);
        lagAware              = cfg.getBoolean("lag_aware.enabled",       true);
        // Lag mode needs TPS strictly below this value, so with the default 14.0, a reading of
        // exactly 14.0 is not lag.
        lagTpsThreshold       = cfg.getDouble("lag_aware.tps_threshold",  14.0);
        lagBlockAll           = cfg.getBoolean("lag_aware.block_all",     true);
        disabledWorlds        = cfg.getStringList("disabled_worlds");

        MinecraftForge.EVENT_BUS.register(this);

        if (lagAware) {
            // 100 ticks is five seconds at 20 TPS; the first refresh comes after that delay, so
            // lag mode starts off.
            lagTask = scheduler.repeatGlobal(100L, 100L, this::checkLag);
        }
    }

    @Override
    protected void onDisable() {
        MinecraftForge.EVENT_BUS.unregister(this);
        lagTask.cancel(); lagTask = TaskHandle.NOOP;
        lagModeActive = false;
    }

    private void checkLag() {
        // A disabled monitor turns lag mode off instead of keeping the last reading.
        if (!monitor.isEnabled()) { lagModeActive = false; return; }
        lagModeActive = monitor.tps1m() < lagTpsThreshold;
    }

    @SubscribeEvent
    public void onMobGriefing(EntityMobGriefingEvent event) {
        Entity entity = event.getEntity();
        // Only server-side events are acted on.
        if (entity.level().isClientSide()) return;

        String dimId = getDimensionId(entity.level());
        // In levels listed in disabled_worlds, every mob keeps its default griefing behavior.
        if (disabledWorlds.contains(dimId)) return;

        if (shouldBlock(entity)) {
            // DENY forbids the griefing for this event regardless of the mobGriefing game rule;
            // when nothing matches, the event's result is left as it was.
            event.setResult(Event.Result.DENY);
        }
    }

    private boolean shouldBlock(Entity entity) {
        // In lag mode with block_all, every type in isAnyCritical is denied, and the per-mob flags
        // below still apply to the rest.
        if (lagModeActive && lagBlockAll && isAnyCritical(entity)) return true;
        // The checks use instanceof, so subclasses such as Husk and Drowned fall under the zombie
        // flag.
        if (blockEndermanGriefing && entity instanceof EnderMan)       return true;
        if (blockCreeperGriefing  && entity instanceof Creeper)        return true;
        if (blockGhastGriefing    && entity instanceof Ghast)          return true;
        if (blockZombieGriefing   && entity instanceof Zombie)         return true;
        if (blockWitherGriefing   && entity instanceof WitherBoss)     return true;
        if (blockDragonGriefing   && entity instanceof EnderDragon)    return true;
        return false;
    }

    /**
     * Zombie is not part of this set, so during block_all lag mode zombie griefing is denied only
     * by its own flag.
     */
    private static boolean isAnyCritical(Entity entity) {
        return entity instanceof EnderMan || entity instanceof Creeper
            || entity instanceof Ghast    || entity instanceof WitherBoss
            || entity instanceof EnderDragon;
    }
}
