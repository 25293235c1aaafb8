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
 * Disables AI on villagers that are farther than {@code no_ai_radius_blocks}
 * from every player. Optionally only throttles while the server is under TPS
 * pressure (controlled by {@code lag_aware} in the config).
 * <p>
 * Villagers are re-scanned on a configurable interval. AI is re-enabled on the
 * next sweep once a villager is back within {@code no_ai_radius_blocks} of any
 * player, or once throttling no longer applies.
 */
public final class FabricVillagerOptimizerModule extends FabricAbstractModule {

    private int     noAiRadiusBlocks;
    private int     sweepIntervalTicks;
    private boolean lagAware;
    private double  lagTpsThreshold;

    private final FabricPerformanceMonitorModule monitor;
    private TaskHandle sweepTask = TaskHandle.NOOP;
    /** Villagers whose NoAI flag was set by this module. */
    private final Set<Object> frozenByModule = Collections.newSetFromMap(new WeakHashMap<>());

    // Cached reflection targets — looked up once at class-init
    private static Class<?> villagerClass;
    private static Method   getX;
    private static Method   getZ;

    static {
        // Each lookup has its own try, so one failure does not clear the other. A failed lookup
        // leaves its field null, which sweep and onDisable check before doing any work.
        try {
            villagerClass = Class.forName("net.minecraft.world.entity.npc.Villager");
        } catch (final Throwable ignored) {}
        try {
            final Class<?> ec = Class.forName("net.minecraft.world.entity.Entity");
            getX = ec.getMethod("getX");
            getZ = ec.getMethod("getZ");
        } catch (final Throwable ignored) {}
    }

    public FabricVillagerOptimizerModule(final FabricScheduler scheduler,
                                         final FabricConfig serverConfig,
                                         final FabricPerformanceMonitorModule monitor) {
        super(scheduler, serverConfig);
        this.monitor = monitor;
    }

    @Override
    public String id() { return "villager-optimizer"; }

    @Override
    public String displayName() { return "Villager Optimizer (Fabric)"; }

    @Override
    protected void onEnable() {
        final FabricConfig cfg = moduleConfig();
        this.noAiRadiusBlocks  = cfg.getInt("no_ai_radius_blocks", 32);
        this.sweepIntervalTicks = cfg.getInt("check_interval_ticks", 60);
        this.lagAware           = cfg.getBoolean("lag_aware", true);
        this.lagTpsThreshold    = cfg.getDouble("lag_tps_threshold", 17.0);

        // The first sweep comes one full interval after enable.
        sweepTask = scheduler.repeatGlobal(sweepIntervalTicks, sweepIntervalTicks, this::sweep);
    }

    @Override
    protected void onDisable() {
        sweepTask.cancel(); sweepTask = TaskHandle.NOOP;
        // Re-enable AI on the villagers this module froze so the server isn't
        // left in a modified state after the module is turned off.
        final Object server = FabricServerHolder.get();
        // With no server or no villager class there is nothing to restore.
        if (server == null || villagerClass == null) return;
        for (final Object level : FabricMinecraft.getAllLevels(server)) {
            for (final Object entity : FabricMinecraft.getAllEntities(level)) {
                if (frozenByModule.contains(entity) && villagerClass.isInstance(entity)
                        && FabricMinecraft.isNoAi(entity)) {
                    FabricMinecraft.setNoAi(entity, false);
                }
            }
        }
        frozenByModule.clear();
    }

    // ------------------------------------------------------------------------
    // Sweep
    // ------------------------------------------------------------------------

    private void sweep() {
        if (villagerClass == null || getX == null) return;

        final Object server = FabricServerHolder.get();
        if (server == null) return;

        for (final Object level : FabricMinecraft.getAllLevels(server)) {
            // Collect player positions for this level
            final List<double[]> players = new ArrayList<>();
            for (final Object entity : FabricMinecraft.getAllEntities(level)) {
                if (!FabricMinecraft.isPlayer(entity)) continue;
                try {
                    // A player whose coordinates cannot be read is left out and keeps no villager
                    // active.
                    players.add(new double[]{
                        (double) getX.invoke(entity),
                        (double) getZ.invoke(entity)
                    });
                } catch (final Throwable ignored) {}
            }

            for (final Object entity : FabricMinecraft.getAllEntities(level)) {
                if (!villagerClass.isInstance(entity)) continue;
                if (FabricMinecraft.isRemoved(entity)) continue;

                final boolean nearPlayer = isNear(entity, players);
                // With lag_aware off, villagers far from players are always throttled. With it on,
                // they are throttled only while the monitor reports lag at lagTpsThreshold.
                final boolean shouldThrottle =
                    !lagAware || monitor.isLagging(lagTpsThreshold);

                if (!nearPlayer && shouldThrottle) {
                    // setNoAi is called only when the flag actually changes.
                    if (!FabricMinecraft.isNoAi(entity)) {
                        FabricMinecraft.setNoAi(entity, true);
                        frozenByModule.add(entity);
                    }
                } else if (nearPlayer || !shouldThrottle) {
                    // NoAI that this module did not set is never cleared.
                    if (frozenByModule.remove(entity) && FabricMinecraft.isNoAi(entity)) FabricMinecraft.setNoAi(entity, false);
                }
            }
        }
    }

    private boolean isNear(final Object entity, final List<double[]> players) {
        // In a level with no players every villager counts as far away.
        if (players.isEmpty()) return false;
        try {
            final double ex = (double) getX.invoke(entity);
            final double ez = (double) getZ.invoke(entity);
            // Casting before multiplying keeps large radii from overflowing int. Only horizontal
            // X/Z distance is compared, squared, so Y is ignored. Radius 32 gives 1024, and
            // offsets of 20 and 25 give 400 + 625 = 1025, just outside.
            final double r2 = (double) noAiRadiusBlocks * noAiRadiusBlocks;
            for (final double[] p : players) {
                final double dx = ex - p[0], dz = ez - p[1];
                if (dx * dx + dz * dz <= r2) return true;
            }
        } catch (final Throwable ignored) {}
        return false;
    }
}
