/*
 * Turns off the AI of villagers far from every player while the server is lagging, and turns it
 * back on when a player comes near or the lag ends. A repeating sweep, for each enabled world,
 * collects player positions and then compares each villager's horizontal distance with the
 * configured radius. Villagers it switches off are recorded by UUID, and only those are switched
 * back on, either by a later sweep or by onDisable.
 */
package dev.belrirex.performancex.sponge.modules;

import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.sponge.SpongeAbstractModule;
import dev.belrirex.performancex.sponge.SpongeConfig;
import dev.belrirex.performancex.sponge.SpongeScheduler;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.spongepowered.api.Sponge;
import org.spongepowered.api.data.Keys;
import org.spongepowered.api.entity.Entity;
import org.spongepowered.api.entity.living.player.Player;
import org.spongepowered.api.entity.living.trader.Villager;
import org.spongepowered.math.vector.Vector3d;

/** Suspends distant villager AI under load. */
public final class SpongeVillagerOptimizerModule extends SpongeAbstractModule {

    private final SpongePerformanceMonitorModule monitor;

    private int noAiRadiusBlocks;
    private int sweepIntervalTicks;
    private boolean lagAware;
    private double lagTpsThreshold;
    private List<String> disabledWorlds;
    /**
     * Villagers whose AI this module turned off. Those not loaded at disable stay listed, so a later
     * enable gives their AI back.
     */
    private final Set<UUID> suppressed = new HashSet<>();

    private TaskHandle sweepTask = TaskHandle.NOOP;

    public SpongeVillagerOptimizerModule(SpongeScheduler scheduler, SpongeConfig config,
                                         SpongePerformanceMonitorModule monitor) {
        super(scheduler, config);
        this.monitor = monitor;
    }

    @Override public String id() { return "villager-optimizer"; }
    @Override public String displayName() { return "Villager Optimizer (Sponge)"; }

    @Override
    protected void onEnable() {
        SpongeConfig cfg = moduleConfig();
        noAiRadiusBlocks   = cfg.getInt("no_ai_radius_blocks", 32);
        sweepIntervalTicks = cfg.getInt("check_interval_ticks", 60);
        lagAware           = cfg.getBoolean("lag_aware", true);
        lagTpsThreshold    = cfg.getDouble("lag_tps_threshold", 17.0);
        disabledWorlds     = cfg.getStringList("disabled_worlds");

        sweepTask = scheduler.repeatGlobal(sweepIntervalTicks, sweepIntervalTicks, this::sweep);
    }

    @Override
    protected void onDisable() {
        // Cancelled before the restore loop so no further sweep is scheduled to switch villagers
        // off again.
        sweepTask.cancel();
        sweepTask = TaskHandle.NOOP;
        // Re-enable villager AI this module turned off
        for (var world : Sponge.server().worldManager().worlds()) {
            for (Entity entity : world.entities()) {
                // remove returns true only for a recorded UUID, so this both picks the villagers
                // to restore and drops them from the set.
                if (entity instanceof Villager && suppressed.remove(entity.uniqueId())) {
                    // Only villagers this module switched off are switched back on.
                    entity.offer(Keys.IS_AI_ENABLED, true);
                }
            }
        }
    }

    private void sweep() {
        for (var world : Sponge.server().worldManager().worlds()) {
            if (disabledWorlds.contains(world.key().asString())) continue;

            // Rebuilt for each world on every sweep. In a world with no players the list is empty,
            // isNear is always false, and every villager there is treated as far.
            List<Vector3d> playerPositions = new ArrayList<>();
            for (Entity e : world.entities()) {
                if (e instanceof Player) playerPositions.add(e.serverLocation().position());
            }

            // With lag_aware off this is always true, so distant villagers are switched off
            // whatever the TPS.
            boolean shouldThrottle = !lagAware || monitor.isLagging(lagTpsThreshold);

            for (Entity entity : world.entities()) {
                if (!(entity instanceof Villager)) continue;
                Vector3d pos = entity.serverLocation().position();
                boolean nearPlayer = isNear(pos, playerPositions);
                // A villager with no AI value is treated as having AI on.
                boolean aiEnabled = entity.get(Keys.IS_AI_ENABLED).orElse(true);

                // Offers only on a state change: off when far and throttling, back on when near a
                // player or when throttling stops, and only for villagers this module turned off.
                if (!nearPlayer && shouldThrottle && aiEnabled) {
                    entity.offer(Keys.IS_AI_ENABLED, false);
                    suppressed.add(entity.uniqueId());
                } else if ((nearPlayer || !shouldThrottle) && !aiEnabled
                        && suppressed.remove(entity.uniqueId())) {
                    entity.offer(Keys.IS_AI_ENABLED, true);
                }
            }
        }
    }

    private boolean isNear(Vector3d pos, List<Vector3d> players) {
        // Cast to double before multiplying so a large radius cannot overflow int. Comparing
        // squared distances avoids a square root: with radius 32, r2 is 1024, and a villager at dx
        // 20, dz 25 gives 400 + 625 = 1025, so it is not near.
        double r2 = (double) noAiRadiusBlocks * noAiRadiusBlocks;
        for (Vector3d p : players) {
            // Only x and z are compared and height is ignored, so a player directly above or below
            // counts as near.
            double dx = pos.x() - p.x(), dz = pos.z() - p.z();
            if (dx*dx + dz*dz <= r2) return true;
        }
        return false;
    }
}
