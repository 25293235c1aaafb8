/*
 * Randomly cancels a share of newly created mobs joining a server level, with the share taken from
 * fixed TPS tiers. A repeating global task sets skipFraction from the monitor's one-minute TPS.
 * The SpawnThrottler, registered on the NeoForge bus at LOWEST priority, reads that fraction on
 * each EntityJoinLevelEvent. Entities loaded from disk, named, leashed or riding mobs, non-mob
 * entities, disabled worlds and categories switched off in config all pass through. onDisable
 * cancels the task, unregisters the handler and resets the fraction to 0 so nothing is skipped.
 */
package dev.belrirex.performancex.forge.modules;

import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.forge.ForgeAbstractModule;
import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.ForgeScheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

public final class ForgeSpawnTickOptimizerModule extends ForgeAbstractModule {

    /**
     * A TPS threshold paired with the share of eligible spawns to cancel when TPS falls below it.
     */
    private static final class Tier {
        final double tps;
        final double skipFraction;
        Tier(double tps, double skipFraction) {
            this.tps = tps;
            this.skipFraction = skipFraction;
        }
    }

    private final List<Tier> tiers = new ArrayList<>();
    private int checkIntervalTicks;
    private boolean throttleMonsters;
    private boolean throttleAnimals;
    private boolean throttleAmbient;
    private List<String> disabledWorlds;

    private final ForgePerformanceMonitorModule monitor;
    private TaskHandle checkTask = TaskHandle.NOOP;
    /**
     * Set by updateFraction and read by the handler, hence volatile; it stays 0.0, meaning no
     * throttling, until the first check one interval after enabling.
     */
    private volatile double skipFraction = 0.0;

    private SpawnThrottler handler;

    public ForgeSpawnTickOptimizerModule(ForgeScheduler scheduler, ForgeConfig config,
                                          ForgePerformanceMonitorModule monitor) {
        super(scheduler, config);
        this.monitor = monitor;
    }

    @Override public String id()          { return "spawn-tick-optimizer"; }
    @Override public String displayName() { return "Spawn Tick Optimizer (Forge)"; }

    @Override
    protected void onEnable() {
        ForgeConfig cfg = config.moduleConfig(id());
        checkIntervalTicks  = cfg.getInt("check_interval_ticks", 100);
        throttleMonsters    = cfg.getBoolean("throttle_monsters", true);
        throttleAnimals     = cfg.getBoolean("throttle_animals", true);
        throttleAmbient     = cfg.getBoolean("throttle_ambient", true);
        disabledWorlds      = cfg.getStringList("disabled_worlds");

        // Clearing first keeps a re-enable from appending duplicate tiers; the tiers are fixed
        // here rather than read from config, and sorting ascending lets updateFraction meet the
        // strictest threshold first.
        tiers.clear();
        tiers.add(new Tier(18.0, 0.25));
        tiers.add(new Tier(15.0, 0.50));
        tiers.add(new Tier(10.0, 0.80));
        tiers.sort((a, b) -> Double.compare(a.tps, b.tps));

        handler = new SpawnThrottler();
        NeoForge.EVENT_BUS.register(handler);

        checkTask = scheduler.repeatGlobal(checkIntervalTicks, checkIntervalTicks, this::updateFraction);
    }

    @Override
    protected void onDisable() {
        checkTask.cancel();
        checkTask = TaskHandle.NOOP;
        if (handler != null) {
            NeoForge.EVENT_BUS.unregister(handler);
            handler = null;
        }
        skipFraction = 0.0;
    }

    private void updateFraction() {
        double tps = monitor.tps1m();
        double fraction = 0.0;
        for (Tier tier : tiers) {
            // Example: at 14 TPS the 10 tier fails but the 15 tier matches, giving 0.50; 17 TPS
            // gives 0.25; 18 or more matches no tier and leaves 0.
            if (tps < tier.tps) {
                fraction = tier.skipFraction;
                break; // tiers sorted ascending; first match = lowest threshold above TPS
            }
        }
        skipFraction = fraction;
    }

    private final class SpawnThrottler {
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public void onEntityJoin(EntityJoinLevelEvent event) {
            if (!isEnabled()) return;
            double fraction = skipFraction;
            if (fraction <= 0.0) return;
            // Only newly created entities are throttled; ones coming back from saved chunks are
            // left alone.
            if (event.loadedFromDisk()) return;
            if (!(event.getLevel() instanceof ServerLevel level)) return;
            if (disabledWorlds.contains(level.dimension().location().toString())) return;

            Entity entity = event.getEntity();
            if (!(entity instanceof Mob mob)) return;
            // Named, leashed or mounted mobs are exempt from throttling.
            if (mob.hasCustomName() || mob.isLeashed() || mob.isPassenger()) return;

            MobCategory cat = mob.getType().getCategory();
            // Only the listed categories can match; any other category, such as MISC, is never
            // throttled.
            boolean relevant =
                    (throttleMonsters && cat == MobCategory.MONSTER)
                    || (throttleAnimals && (cat == MobCategory.CREATURE
                           || cat == MobCategory.WATER_CREATURE
                           || cat == MobCategory.UNDERGROUND_WATER_CREATURE))
                    || (throttleAmbient && (cat == MobCategory.AMBIENT || cat == MobCategory.WATER_AMBIENT));
            if (!relevant) return;

            // nextDouble is in [0, 1), so with a fraction of 0.25 roughly one in four eligible
            // joins is cancelled.
            if (ThreadLocalRandom.current().nextDouble() < fraction) {
                event.setCanceled(true);
            }
        }
    }
}
