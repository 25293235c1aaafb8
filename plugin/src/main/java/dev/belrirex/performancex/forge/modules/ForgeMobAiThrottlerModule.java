package dev.belrirex.performancex.forge.modules;

import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.forge.ForgeAbstractModule;
import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.ForgeScheduler;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * While TPS is low, disables mob AI for entities that are far from any player,
 * and re-enables it when TPS recovers or when players come nearby.
 *
 * <p>This reduces CPU usage when players are not nearby.  Mobs with names,
 * leashed entities, or those in disabled worlds are excluded.</p>
 */
public final class ForgeMobAiThrottlerModule extends ForgeAbstractModule {

    private double       noAiRadius;
    private double       activateTps;
    private double       deactivateTps;
    private boolean      throttleMonsters;
    private boolean      throttleAnimals;
    private boolean      throttleAmbient;
    private int          checkIntervalTicks;
    private List<String> disabledWorlds;

    private final ForgePerformanceMonitorModule monitor;

    private TaskHandle checkTask = TaskHandle.NOOP;
    /** Mobs whose AI this module turned off and has not yet given back. */
    private final Set<UUID> frozen = new HashSet<>();
    /**
     * Written only by check, onDisable resets it.
     */
    private volatile boolean throttleActive = false;

    public ForgeMobAiThrottlerModule(ForgeScheduler scheduler, ForgeConfig config,
                                      ForgePerformanceMonitorModule monitor) {
        super(scheduler, config);
        this.monitor = monitor;
    }

    @Override public String id()          { return "mob-ai-throttler"; }
    @Override public String displayName() { return "Mob AI Throttler (Forge)"; }

    @Override
    protected void onEnable() {
        ForgeConfig cfg = config.moduleConfig(id());
        noAiRadius       = cfg.getDouble("no_ai_radius", 48.0);
        activateTps      = cfg.getDouble("activate_below_tps", 15.0);
        // Hysteresis: with defaults, TPS between 15 and 18 keeps whatever state is current.
        deactivateTps    = cfg.getDouble("deactivate_above_tps", 18.0);
        throttleMonsters = cfg.getBoolean("throttle_monsters", true);
        throttleAnimals  = cfg.getBoolean("throttle_animals", false);
        throttleAmbient  = cfg.getBoolean("throttle_ambient", true);
        checkIntervalTicks = cfg.getInt("check_interval_ticks", 40);
        disabledWorlds   = cfg.getStringList("disabled_worlds");

        checkTask = scheduler.repeatGlobal(checkIntervalTicks, checkIntervalTicks, this::check);
    }

    @Override
    protected void onDisable() {
        checkTask.cancel();
        checkTask = TaskHandle.NOOP;
        // Re-enable AI for all mobs when module disables.
        setAllAi(true);
        throttleActive = false;
    }

    // ── Main loop ─────────────────────────────────────────────────────────────

    private void check() {
        double tps = monitor.tps1m();

        // Throttling applies in the same check that activates it.
        if (!throttleActive && tps < activateTps) {
            throttleActive = true;
            applyThrottle();
        } else if (throttleActive && tps >= deactivateTps) {
            throttleActive = false;
            setAllAi(true);
        } else if (throttleActive) {
            // Already in throttle mode — re-apply to catch newly spawned mobs.
            applyThrottle();
        } else if (!frozen.isEmpty()) {
            // Give AI back to throttled mobs whose chunks have loaded again.
            setAllAi(true);
        }
    }

    // ── Throttle logic ────────────────────────────────────────────────────────

    private void applyThrottle() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;

        double radiusSq = noAiRadius * noAiRadius;

        for (ServerLevel level : server.getAllLevels()) {
            if (disabledWorlds.contains(level.dimension().location().toString())) continue;

            for (Entity e : level.getAllEntities()) {
                if (!(e instanceof Mob mob)) continue;

                // Category filter
                MobCategory cat = mob.getType().getCategory();
                // Only these three categories can be throttled. Mobs of any other category are
                // never touched.
                boolean eligible =
                        (throttleMonsters && cat == MobCategory.MONSTER)
                        || (throttleAnimals && cat == MobCategory.CREATURE)
                        || (throttleAmbient && cat == MobCategory.AMBIENT);
                if (!eligible) continue;

                // Exclude named or leashed mobs
                if (mob.hasCustomName() || mob.isLeashed()) continue;

                // Check player proximity
                boolean nearPlayer = false;
                // Horizontal distance only, inclusive at the edge, e.g. a 48 radius compares
                // against 2304.
                for (ServerPlayer p : level.players()) {
                    double dx = mob.getX() - p.getX();
                    double dz = mob.getZ() - p.getZ();
                    if (dx * dx + dz * dz <= radiusSq) {
                        nearPlayer = true;
                        break;
                    }
                }

                // Clears only the flag this module set, so a mob that comes within range gets its
                // AI back on the next check. In a level with no players, every eligible mob loses AI.
                if (!nearPlayer) {
                    if (!mob.isNoAi()) {
                        mob.setNoAi(true);
                        frozen.add(mob.getUUID());
                    }
                } else if (frozen.remove(mob.getUUID())) {
                    mob.setNoAi(false);
                }
            }
        }
    }

    private void setAllAi(boolean hasAi) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        frozen.removeIf(id -> {
            for (ServerLevel level : server.getAllLevels()) {
                if (level.getEntity(id) instanceof Mob m) {
                    m.setNoAi(!hasAi);
                    return true;
                }
            }
            return false;
        });
    }
}
