package dev.belrirex.performancex.forge.legacy.modules;

import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.forge.legacy.LegacyForgeAbstractModule;
import dev.belrirex.performancex.forge.legacy.LegacyForgeConfig;
import dev.belrirex.performancex.forge.legacy.LegacyForgeScheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Cancels a random fraction of mob spawns when TPS drops below configured
 * tier thresholds. Reduces per-tick spawn load under heavy load while keeping
 * critical mobs (named, leashed, passengers) unaffected.
 *
 * <h3>Config keys (module namespace {@code spawn-tick-optimizer})</h3>
 * <pre>
 * check_interval_ticks        int         100
 * throttle_monsters           boolean     true
 * throttle_animals            boolean     true
 * throttle_ambient            boolean     true
 * tiers                       (three tiers defined in source; not in config)
 * disabled_worlds             string list []
 * </pre>
 *
 * <p>TPS tiers (evaluated from lowest threshold to highest):
 * <ol>
 *   <li>TPS &ge; 18.0 → no throttle (skip fraction 0.0)</li>
 *   <li>TPS 15.0 – 18.0 → skip 25 % of qualifying spawns</li>
 *   <li>TPS 10.0 – 15.0 → skip 50 % of qualifying spawns</li>
 *   <li>TPS &lt; 10.0 → skip 80 % of qualifying spawns</li>
 * </ol>
 *
 */
public final class LegacyForgeSpawnTickOptimizerModule extends LegacyForgeAbstractModule {

    /** One tier: when tps &lt; {@code tps} apply {@code skipFraction}. */
    private static final class Tier {
        /**
         * An exclusive upper bound: the tier applies only when TPS is strictly below this value.
         */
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

    private final LegacyForgePerformanceMonitorModule monitor;

    private TaskHandle checkTask = TaskHandle.NOOP;
    private volatile double skipFraction = 0.0;

    public LegacyForgeSpawnTickOptimizerModule(LegacyForgeScheduler scheduler,
                                               LegacyForgeConfig config,
                                               LegacyForgePerformanceMonitorModule monitor) {
        super(scheduler, config);
        this.monitor = monitor;
    }

    @Override public String id() { return "spawn-tick-optimizer"; }
    @Override public String displayName() { return "Spawn Tick Optimizer (Forge Legacy)"; }

    @Override
    protected void onEnable() {
        LegacyForgeConfig cfg = config.moduleConfig("spawn-tick-optimizer");
        checkIntervalTicks = cfg.getInt("check_interval_ticks", 100);
        throttleMonsters = cfg.getBoolean("throttle_monsters", true);
        throttleAnimals = cfg.getBoolean("throttle_animals", true);
        throttleAmbient = cfg.getBoolean("throttle_ambient", true);
        disabledWorlds = cfg.getStringList("disabled_worlds");

        // Tiers are hard-coded and rebuilt on each enable; clear() stops them piling up across
        // re-enables.
        tiers.clear();
        tiers.add(new Tier(18.0, 0.25));
        tiers.add(new Tier(15.0, 0.50));
        tiers.add(new Tier(10.0, 0.80));
        // Lowest threshold first so the first match is the strictest tier
        tiers.sort((a, b) -> Double.compare(a.tps, b.tps));

        MinecraftForge.EVENT_BUS.register(this);
        checkTask = scheduler.repeatGlobal(checkIntervalTicks,
                checkIntervalTicks, this::updateFraction);
    }

    @Override
    protected void onDisable() {
        checkTask.cancel();
        checkTask = TaskHandle.NOOP;
        MinecraftForge.EVENT_BUS.unregister(this);
        // Reset so a later enable starts unthrottled until the first update, checkIntervalTicks
        // after enabling.
        skipFraction = 0.0;
    }

    private void updateFraction() {
        double tps = monitor.tps1m();
        double fraction = 0.0;
        // The first tier whose bound exceeds TPS wins; e.g. TPS 12 passes the 10.0 tier and takes
        // 0.50 from the 15.0 tier. A TPS of 18.0 or higher matches no tier and leaves 0.
        for (Tier tier : tiers) {
            if (tps < tier.tps) {
                fraction = tier.skipFraction;
                break;
            }
        }
        skipFraction = fraction;
    }

    @SubscribeEvent
    public void onEntityJoin(EntityJoinLevelEvent event) {
        if (!isEnabled()) return;
        // Mobs loaded from saved chunks are not new spawns and are never cancelled.
        if (event.loadedFromDisk()) return;
        // Read once so the early exit and the random roll below use the same value, even if
        // updateFraction runs in between.
        double fraction = skipFraction;
        // Zero means no tier matched; returning here skips every later check in the healthy case.
        if (fraction <= 0.0) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (disabledWorlds.contains(getDimensionId(level))) return;

        Entity entity = event.getEntity();
        if (!(entity instanceof Mob mob)) return;
        // Named, leashed and riding mobs are never cancelled.
        if (entityHasCustomName(mob) || entityIsLeashed(mob) || entityIsPassenger(mob)) return;

        MobCategory cat = entityGetCategory(mob);
        // "Animals" covers land creatures and both water creature categories; "ambient" covers
        // land and water ambient. Any other category is never throttled.
        boolean relevant =
                (throttleMonsters && cat == MobCategory.MONSTER) ||
                (throttleAnimals && (cat == MobCategory.CREATURE ||
                        cat == MobCategory.WATER_CREATURE ||
                        cat == MobCategory.UNDERGROUND_WATER_CREATURE)) ||
                (throttleAmbient && (cat == MobCategory.AMBIENT ||
                        cat == MobCategory.WATER_AMBIENT));
        if (!relevant) return;

        // Fraction-based random cancellation — O(1) per event.
        if (ThreadLocalRandom.current().nextDouble() < fraction) {
            event.setCanceled(true);
        }
    }
}
