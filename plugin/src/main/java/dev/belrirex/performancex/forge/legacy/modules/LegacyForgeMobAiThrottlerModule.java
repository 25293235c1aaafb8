package dev.belrirex.performancex.forge.legacy.modules;

import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.forge.legacy.LegacyForgeAbstractModule;
import dev.belrirex.performancex.forge.legacy.LegacyForgeConfig;
import dev.belrirex.performancex.forge.legacy.LegacyForgeScheduler;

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
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Disables Mob AI for mobs that are far from all players when TPS is low.
 */
public final class LegacyForgeMobAiThrottlerModule extends LegacyForgeAbstractModule {

    private double noAiRadius;
    private double activateTps;
    private double deactivateTps;
    private boolean throttleMonsters;
    private boolean throttleAnimals;
    private boolean throttleAmbient;
    private int checkIntervalTicks;
    private List<String> disabledWorlds;

    private final LegacyForgePerformanceMonitorModule monitor;
    private TaskHandle checkTask = TaskHandle.NOOP;
    /** UUIDs of the mobs whose AI this module turned off and has not yet given back. */
    private final Set<UUID> frozenMobs = new HashSet<>();
    /**
     * Once on, it stays on until TPS reaches deactivateTps.
     */
    private volatile boolean throttleActive = false;

    public LegacyForgeMobAiThrottlerModule(LegacyForgeScheduler scheduler, LegacyForgeConfig config,
                                           LegacyForgePerformanceMonitorModule monitor) {
        super(scheduler, config);
        this.monitor = monitor;
    }

    @Override public String id()          { return "mob-ai-throttler"; }
    @Override public String displayName() { return "Mob AI Throttler (Forge Legacy)"; }

    @Override
    protected void onEnable() {
        LegacyForgeConfig cfg = config.moduleConfig("mob-ai-throttler");
        noAiRadius        = cfg.getDouble("no_ai_radius", 48.0);
        activateTps       = cfg.getDouble("activate_below_tps", 15.0);
        deactivateTps     = cfg.getDouble("deactivate_above_tps", 18.0);
        throttleMonsters  = cfg.getBoolean("throttle_monsters", true);
        throttleAnimals   = cfg.getBoolean("throttle_animals", false);
        throttleAmbient   = cfg.getBoolean("throttle_ambient", true);
        checkIntervalTicks = cfg.getInt("check_interval_ticks", 40);
        disabledWorlds    = cfg.getStringList("disabled_worlds");

        checkTask = scheduler.repeatGlobal(checkIntervalTicks, checkIntervalTicks, this::check);
    }

    @Override
    protected void onDisable() {
        checkTask.cancel(); checkTask = TaskHandle.NOOP;
        // Cancelling comes before the restore, so no later check disables AI again after the
        // restore.
        setAllAi(true);
        throttleActive = false;
    }

    private void check() {
        double tps = monitor.tps1m();
        // Hysteresis: the throttle turns on below activateTps (default 15) and off only at or
        // above deactivateTps (default 18). Between the two, the current state holds.
        if (!throttleActive && tps < activateTps) {
            throttleActive = true;
            applyThrottle();
        } else if (throttleActive && tps >= deactivateTps) {
            throttleActive = false;
            setAllAi(true);
        } else if (throttleActive) {
            applyThrottle();
        } else if (!frozenMobs.isEmpty()) {
            // Give AI back to throttled mobs whose chunks have loaded again.
            setAllAi(true);
        }
    }

    private void applyThrottle() {
        MinecraftServer server = net.minecraftforge.server.ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        // The distance is compared squared to avoid a square root. The default of 48 blocks gives
        // 2304. Only X and Z are used, so height difference is ignored.
        double radiusSq = noAiRadius * noAiRadius;

        for (ServerLevel level : getAllLevels(server)) {
            if (disabledWorlds.contains(getDimensionId(level))) continue;
            for (Entity e : getLevelEntities(level)) {
                if (!(e instanceof Mob mob)) continue;
                MobCategory cat = entityGetCategory(mob);
                boolean eligible = (throttleMonsters && cat == MobCategory.MONSTER)
                    || (throttleAnimals  && cat == MobCategory.CREATURE)
                    || (throttleAmbient  && cat == MobCategory.AMBIENT);
                // Named and leashed mobs are skipped, so their AI flag is left as it is.
                if (!eligible || entityHasCustomName(mob) || entityIsLeashed(mob)) continue;

                // Mobs within range of any player in the same level get their AI back if this
                // module disabled it, and all others lose it. A level with no players disables
                // every eligible mob.
                boolean nearPlayer = false;
                for (ServerPlayer p : getLevelPlayers(level)) {
                    double dx = getEntityX(mob) - getEntityX(p), dz = getEntityZ(mob) - getEntityZ(p);
                    if (dx*dx + dz*dz <= radiusSq) { nearPlayer = true; break; }
                }
                if (nearPlayer) { if (frozenMobs.remove(entityGetUUID(mob))) mob.setNoAi(false); }
                else if (!mob.isNoAi()) { mob.setNoAi(true); frozenMobs.add(entityGetUUID(mob)); }
            }
        }
    }

    /**
     * With hasAi true, this clears the no-AI flag on every loaded Mob that this module disabled,
     * in any level, including ones that have since become named or leashed. Mobs in unloaded
     * chunks stay listed until a later call finds them loaded.
     */
    private void setAllAi(boolean hasAi) {
        MinecraftServer server = net.minecraftforge.server.ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        for (ServerLevel level : getAllLevels(server))
            for (Entity e : getLevelEntities(level))
                if (e instanceof Mob && frozenMobs.remove(entityGetUUID(e))) ((Mob)e).setNoAi(!hasAi);
    }
}
