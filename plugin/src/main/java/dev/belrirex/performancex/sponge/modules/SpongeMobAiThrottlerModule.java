/*
 * Disables AI on unnamed agents that are far from every player in the same world, using a
 * repeating sweep. For each world that is not excluded, the sweep first gathers player positions,
 * then compares each agent's horizontal distance against them. The UUID set records which agents
 * this module switched off, and AI is switched back on only for agents found in that set. That
 * happens when a player comes near, when lag-aware mode sees TPS recover, or on disable.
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
import org.spongepowered.api.entity.living.Agent;
import org.spongepowered.api.entity.living.player.Player;
import org.spongepowered.api.world.server.ServerWorld;
import org.spongepowered.math.vector.Vector3d;

/**
 * Sponge module that disables mob AI for agents that are far from any player.
 *
 * <p>Uses Sponge {@code Agent} entities and {@link Keys#IS_AI_ENABLED} to
 * toggle AI based on player proximity, with optional lag-aware enforcement.
 */
public final class SpongeMobAiThrottlerModule extends SpongeAbstractModule {

    private final SpongePerformanceMonitorModule monitor;

    private int          noAiRadiusBlocks;
    private int          sweepIntervalTicks;
    private boolean      lagAware;
    private double       lagTpsThreshold;
    /**
     * Compared against each world key's string form, for example a namespaced key such as
     * minecraft:overworld.
     */
    private List<String> disabledWorlds;

    private TaskHandle sweepTask = TaskHandle.NOOP;

    /**
     * Agents whose AI this module turned off. Those not loaded at disable stay listed, so a later
     * enable gives their AI back.
     */
    private final Set<UUID> throttled = new HashSet<>();

    public SpongeMobAiThrottlerModule(SpongeScheduler scheduler, SpongeConfig config,
                                       SpongePerformanceMonitorModule monitor) {
        super(scheduler, config);
        this.monitor = monitor;
    }

    @Override public String id()          { return "mob-ai-throttler"; }
    @Override public String displayName() { return "Mob AI Throttler (Sponge)"; }

    @Override
    protected void onEnable() {
        SpongeConfig cfg = moduleConfig();
        noAiRadiusBlocks   = cfg.getInt    ("no_ai_radius_blocks",  48);
        sweepIntervalTicks = cfg.getInt    ("check_interval_ticks", 40);
        lagAware           = cfg.getBoolean("lag_aware",            true);
        lagTpsThreshold    = cfg.getDouble ("lag_tps_threshold",    16.0);
        disabledWorlds     = cfg.getStringList("disabled_worlds");

        sweepTask = scheduler.repeatGlobal(sweepIntervalTicks, sweepIntervalTicks, this::sweep);
    }

    @Override
    protected void onDisable() {
        sweepTask.cancel();
        sweepTask = TaskHandle.NOOP;
        // Re-enable AI on agents this module throttled
        for (ServerWorld world : Sponge.server().worldManager().worlds()) {
            for (Entity entity : world.entities()) {
                // remove returns true only when the UUID was present, so this one call both tests
                // membership and clears the entry.
                if (entity instanceof Agent && throttled.remove(entity.uniqueId())) {
                    entity.offer(Keys.IS_AI_ENABLED, true);
                }
            }
        }
    }

    private void sweep() {
        for (ServerWorld world : Sponge.server().worldManager().worlds()) {
            // An excluded world is skipped entirely, so agents already throttled there keep AI off
            // until disable.
            if (disabledWorlds.contains(world.key().asString())) continue;

            // Collect player positions for quick distance checks
            List<Vector3d> playerPositions = new ArrayList<>();
            for (Entity entity : world.entities()) {
                if (entity instanceof Player) {
                    playerPositions.add(entity.serverLocation().position());
                }
            }

            for (Entity entity : world.entities()) {
                if (!(entity instanceof Agent)) continue;
                if (entity.customName().isPresent()) continue; // skip named

                Vector3d pos = entity.serverLocation().position();
                boolean nearPlayer = isNearPlayer(pos, playerPositions);
                // An agent with no AI value is treated as having AI on.
                boolean aiEnabled   = entity.get(Keys.IS_AI_ENABLED).orElse(true);

                // Lag-aware: only throttle while TPS is bad, otherwise restore AI
                if (lagAware && !monitor.isLagging(lagTpsThreshold)) {
                    // Only agents this module throttled are restored. AI turned off by anything
                    // else stays off.
                    if (!aiEnabled && throttled.remove(entity.uniqueId())) entity.offer(Keys.IS_AI_ENABLED, true);
                    continue;
                }

                // A far agent with AI on is turned off and recorded. A near agent is turned back
                // on only if it is in the set.
                if (!nearPlayer && aiEnabled) {
                    entity.offer(Keys.IS_AI_ENABLED, false);
                    throttled.add(entity.uniqueId());
                } else if (nearPlayer && !aiEnabled && throttled.remove(entity.uniqueId())) {
                    entity.offer(Keys.IS_AI_ENABLED, true);
                }
            }
        }
    }

    private boolean isNearPlayer(Vector3d pos,
                                  List<Vector3d> players) {
        // Casting to double before multiplying avoids int overflow for large radii. With the
        // default of 48, r2 is 2304.
        double r2 = (double) noAiRadiusBlocks * noAiRadiusBlocks;
        for (Vector3d p : players) {
            double dx = pos.x() - p.x();
            double dz = pos.z() - p.z();
            // Only x and z are compared, so height is ignored. Example: dx 30 and dz 40 give 2500,
            // which is more than 2304, so the agent is not near.
            if (dx * dx + dz * dz <= r2) return true;
        }
        return false;
    }
}
