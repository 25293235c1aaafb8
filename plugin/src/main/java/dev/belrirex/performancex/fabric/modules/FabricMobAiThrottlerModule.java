package dev.belrirex.performancex.fabric.modules;

import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.fabric.FabricAbstractModule;
import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.FabricMinecraft;
import dev.belrirex.performancex.fabric.FabricScheduler;
import dev.belrirex.performancex.fabric.FabricServerHolder;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Disables AI for unnamed mobs that are more than {@code no_ai_radius_blocks} away from
 * every player in the same level, and re-enables it when a player comes back within range.
 * When {@code lag_aware} is set, AI is only disabled while the server is lagging.
 *
 * <h3>Config keys</h3>
 * {@code mob-ai-throttler.no_ai_radius_blocks, check_interval_ticks, lag_aware,
 * lag_tps_threshold, disabled_dimensions}
 */
public final class FabricMobAiThrottlerModule extends FabricAbstractModule {

    private int     noAiRadiusBlocks;
    private int     sweepIntervalTicks;
    private boolean lagAware;
    private double  lagTpsThreshold;
    /**
     * Matched by exact string equality against each level's dimension id.
     */
    private List<String> disabledDimensions;

    private final FabricPerformanceMonitorModule monitor;
    private TaskHandle sweepTask = TaskHandle.NOOP;
    /** Mobs whose NoAI flag was set by this module. */
    private final Set<Object> frozenByModule = Collections.newSetFromMap(new WeakHashMap<>());

    public FabricMobAiThrottlerModule(FabricScheduler scheduler, FabricConfig config,
                                      FabricPerformanceMonitorModule monitor) {
        super(scheduler, config);
        this.monitor = monitor;
    }

    @Override public String id()          { return "mob-ai-throttler"; }
    @Override public String displayName() { return "Mob AI Throttler (Fabric)"; }

    @Override
    protected void onEnable() {
        FabricConfig cfg = moduleConfig();
        noAiRadiusBlocks   = cfg.getInt("no_ai_radius_blocks", 48);
        sweepIntervalTicks = cfg.getInt("check_interval_ticks", 40);
        lagAware           = cfg.getBoolean("lag_aware", true);
        lagTpsThreshold    = cfg.getDouble("lag_tps_threshold", 16.0);
        disabledDimensions = cfg.getStringList("disabled_dimensions");
        sweepTask = scheduler.repeatGlobal(sweepIntervalTicks, sweepIntervalTicks, this::sweep);
    }

    @Override
    protected void onDisable() {
        sweepTask.cancel();
        sweepTask = TaskHandle.NOOP;
        // Re-enable AI for all mobs we may have disabled
        Object server = FabricServerHolder.get();
        if (server == null) return;
        for (Object level : FabricMinecraft.getAllLevels(server)) {
            for (Object entity : FabricMinecraft.getAllEntities(level)) {
                // Clears NoAI only on mobs that this module set it on.
                if (frozenByModule.contains(entity) && FabricMinecraft.isMob(entity)
                        && FabricMinecraft.isNoAi(entity)) {
                    FabricMinecraft.setNoAi(entity, false);
                }
            }
        }
        frozenByModule.clear();
    }

    private void sweep() {
        Object server = FabricServerHolder.get();
        if (server == null) return;

        for (Object level : FabricMinecraft.getAllLevels(server)) {
            String dimId = FabricMinecraft.getDimensionId(level);
            // Mobs in skipped dimensions keep whatever AI state they already have.
            if (disabledDimensions.contains(dimId)) continue;

            // Collect player positions to minimise reflection in the inner loop
            double[][] playerPositions = getPlayerPositions(level);

            for (Object entity : FabricMinecraft.getAllEntities(level)) {
                if (FabricMinecraft.isRemoved(entity) || !FabricMinecraft.isMob(entity)) continue;
                // Named mobs are never touched by the sweep.
                if (FabricMinecraft.hasCustomName(entity)) continue;

                boolean nearPlayer = isNearPlayer(entity, playerPositions);
                boolean currentlyNoAi = FabricMinecraft.isNoAi(entity);

                // With lag_aware set and no lag, every unnamed mob this module froze is restored
                // and distance is ignored.
                if (lagAware && !monitor.isLagging(lagTpsThreshold)) {
                    // Not lagging — restore AI
                    if (frozenByModule.remove(entity) && currentlyNoAi) FabricMinecraft.setNoAi(entity, false);
                    continue;
                }

                // Writes happen only on a state change, so mobs already in the right state are
                // left alone; NoAI that this module did not set is never cleared.
                if (!nearPlayer && !currentlyNoAi) {
                    FabricMinecraft.setNoAi(entity, true);
                    frozenByModule.add(entity);
                } else if (nearPlayer && currentlyNoAi && frozenByModule.remove(entity)) {
                    FabricMinecraft.setNoAi(entity, false);
                }
            }
        }
    }

    /**
     * Only players in this level count. Any reflection failure yields an empty array.
     */
    private double[][] getPlayerPositions(Object level) {
        try {
            List<double[]> positions = new ArrayList<>();
            for (Object entity : FabricMinecraft.getAllEntities(level)) {
                if (!FabricMinecraft.isPlayer(entity)) continue;
                if (getX == null || getZ == null) continue;
                double x = (double) getX.invoke(entity);
                double z = (double) getZ.invoke(entity);
                positions.add(new double[]{x, z});
            }
            return positions.toArray(new double[0][]);
        } catch (Throwable t) {
            return new double[0][];
        }
    }

    private boolean isNearPlayer(Object entity, double[][] players) {
        // With no players in the level, every mob counts as far and loses AI.
        if (players.length == 0) return false;
        if (getX == null || getZ == null) return true; // safe default: keep AI on
        try {
            double ex = (double) getX.invoke(entity);
            double ez = (double) getZ.invoke(entity);
            // Horizontal distance only; Y is ignored. Squared values avoid a square root. The
            // default 48 gives r2 = 2304, so a mob 30 and 40 blocks off (2500) is far, while the
            // boundary itself counts as near.
            double r2  = (double) noAiRadiusBlocks * noAiRadiusBlocks;
            for (double[] p : players) {
                double dx = ex - p[0], dz = ez - p[1];
                if (dx * dx + dz * dz <= r2) return true;
            }
        } catch (Throwable ignored) {}
        return false;
    }

    // Cached entity position methods
    private static Method getX, getZ;
    private static Method getOnlinePlayers;
    static {
        try {
            Class<?> entityCls = Class.forName("net.minecraft.world.entity.Entity");
            getX = entityCls.getMethod("getX");
            getZ = entityCls.getMethod("getZ");
        } catch (Throwable ignored) {}
        try {
            getOnlinePlayers = Class.forName("net.minecraft.server.MinecraftServer").getMethod("getPlayerList");
        } catch (Throwable ignored) {}
    }
}
