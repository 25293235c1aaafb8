/*
 * Watches every level's pending fluid-tick queue and lowers the randomTickSpeed gamerule in all
 * levels while the largest queue is over the configured maximum. On enable it reads the config and
 * resolves the reflective handles for the ServerLevel fluidTicks field, LevelTicks.count, and the
 * GameRules key and getRule method. It then records the current tick speed and schedules a
 * repeating check. The check writes the gamerule only when throttleActive changes, setting the
 * throttled speed on the way up and the recorded speed on the way down. On disable it cancels the
 * check and restores the speed if a throttle is still active.
 */
package dev.belrirex.performancex.fabric.modules;

import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.fabric.FabricAbstractModule;
import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.FabricMinecraft;
import dev.belrirex.performancex.fabric.FabricScheduler;
import dev.belrirex.performancex.fabric.FabricServerHolder;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Iterator;

/**
 * When the pending fluid-tick queue exceeds {@code max_pending_fluid_ticks},
 * the global {@code randomTickSpeed} gamerule is temporarily lowered to
 * {@code throttled_tick_speed}.
 * The speed is restored once the queue drops back to the limit.
 *
 * <p>The LevelTicks queue size is read via reflection on every check interval.</p>
 */
public final class FabricFluidFlowLimiterModule extends FabricAbstractModule {

    private final FabricPerformanceMonitorModule monitor;

    /**
     * Compared with a strict greater-than, so a queue exactly at this size is not throttled and
     * releases an active throttle.
     */
    private int maxPendingFluidTicks;
    private int throttledTickSpeed;
    private int checkIntervalTicks;

    /**
     * True from the moment the throttled speed is written until the original speed is restored; it
     * ensures gamerules are written only on transitions.
     */
    private volatile boolean throttleActive = false;

    // ServerLevel.fluidTicks + LevelTicks.count()
    private java.lang.reflect.Field fluidTicksField;
    /**
     * If LevelTicks.count cannot be resolved this stays null, every check then sees a queue size
     * of 0, and throttling never starts.
     */
    private Method fluidTicksCount;

    // GameRules reflection
    private Object ruleKey;
    private Method getRule;
    private boolean reflectionReady = false;
    /**
     * Recorded once at enable; later restores write this value back even if the gamerule changed
     * in between.
     */
    private int originalTickSpeed = 3;

    private TaskHandle checkTask = TaskHandle.NOOP;

    public FabricFluidFlowLimiterModule(FabricScheduler scheduler,
                                         FabricConfig config,
                                         FabricPerformanceMonitorModule monitor) {
        super(scheduler, config);
        this.monitor = monitor;
    }

    @Override public String id()          { return "fluid-flow-limiter"; }
    @Override public String displayName() { return "Fluid Flow Limiter (Fabric)"; }

    @Override
    protected void onEnable() {
        FabricConfig cfg = moduleConfig();
        maxPendingFluidTicks = cfg.getInt("max_pending_fluid_ticks", 8000);
        // Floors keep the values usable: a configured throttled speed of 0 becomes 1, and a check
        // interval of 2 becomes 5 ticks.
        throttledTickSpeed   = Math.max(1, cfg.getInt("throttled_tick_speed", 1));
        checkIntervalTicks   = Math.max(5, cfg.getInt("check_interval_ticks", 20));

        resolveReflection();
        if (!reflectionReady) {
            LOGGER.warning("[fluid-flow-limiter] Reflection unavailable — module disabled.");
            return;
        }

        originalTickSpeed = getCurrentTickSpeed();

        // The first check runs one interval after enable, then once every interval.
        checkTask = scheduler.repeatGlobal(checkIntervalTicks, checkIntervalTicks, this::check);
    }

    @Override
    protected void onDisable() {
        checkTask.cancel();
        checkTask = TaskHandle.NOOP;
        // Restores only if a throttle is in effect, so a disable while unthrottled leaves the
        // gamerule alone.
        if (throttleActive && reflectionReady) {
            applyTickSpeed(originalTickSpeed);
            throttleActive = false;
        }
    }

    private void check() {
        Object server = FabricServerHolder.get();
        if (server == null) return;

        // Takes the largest single queue, not the sum: queues of 5000 and 6000 with the default
        // limit of 8000 give 6000, so no throttle.
        int maxQueueSeen = 0;
        for (Object level : FabricMinecraft.getAllLevels(server)) {
            try {
                Object ticks = fluidTicksField.get(level);
                if (ticks != null && fluidTicksCount != null) {
                    // The count result is unboxed to int; any failure for a level is swallowed and
                    // that level contributes nothing.
                    int count = (int) fluidTicksCount.invoke(ticks);
                    if (count > maxQueueSeen) maxQueueSeen = count;
                }
            } catch (Throwable ignored) {}
        }

        // Example: a largest queue of 9000 against the default 8000 turns throttling on; once a
        // later check sees 8000 or fewer, the original speed is restored.
        boolean shouldThrottle = maxQueueSeen > maxPendingFluidTicks;
        if (shouldThrottle && !throttleActive) {
            applyTickSpeed(throttledTickSpeed);
            throttleActive = true;
            LOGGER.info("[PerformanceX] fluid-flow-limiter: throttling (queue="
                    + maxQueueSeen + ").");
        } else if (!shouldThrottle && throttleActive) {
            applyTickSpeed(originalTickSpeed);
            throttleActive = false;
        }
    }

    // ── Reflection helpers ────────────────────────────────────────────────────

    private void applyTickSpeed(int speed) {
        // Unlike the farm limiter, failures here are swallowed per level with no log.
        Object server = FabricServerHolder.get();
        if (server == null) return;
        for (Object level : FabricMinecraft.getAllLevels(server)) {
            try {
                Method getGR = level.getClass().getMethod("getGameRules");
                Object gr = getGR.invoke(level);
                Object rule = getRule.invoke(gr, ruleKey);
                if (rule == null) continue;
                setIntRule(rule, speed, server);
            } catch (Throwable ignored) {}
        }
    }

    private int getCurrentTickSpeed() {
        Object server = FabricServerHolder.get();
        if (server == null) return 3;
        try {
            Object level = getFirstLevel(server);
            if (level == null) return 3;
            Method getGR = level.getClass().getMethod("getGameRules");
            Object gr = getGR.invoke(level);
            Object rule = getRule.invoke(gr, ruleKey);
            if (rule == null) return 3;
            // The reflective get result is unboxed to int; any failure falls back to 3.
            return (int) rule.getClass().getMethod("get").invoke(rule);
        } catch (Throwable t) {
            return 3;
        }
    }

    /**
     * Uses the same set-then-field approach as the farm limiter, but catches every Throwable
     * itself so a failed write is silent.
     */
    private void setIntRule(Object intValue, int value, Object server) {
        try {
            Class<?> srvCls = server.getClass();
            while (srvCls != null && !srvCls.getName().equals("net.minecraft.server.MinecraftServer")) {
                srvCls = srvCls.getSuperclass();
            }
            try {
                intValue.getClass().getMethod("set", int.class, srvCls).invoke(intValue, value, server);
                return;
            } catch (NoSuchMethodException ignored) {}

            Field valField = findField(intValue.getClass(), "value");
            if (valField != null) {
                valField.setAccessible(true);
                valField.setInt(intValue, value);
            }
        } catch (Throwable ignored) {}
    }

    private Object getFirstLevel(Object server) {
        // Uses the first level in iteration order; no overworld lookup is attempted here.
        Iterator<Object> it = FabricMinecraft.getAllLevels(server).iterator();
        return it.hasNext() ? it.next() : null;
    }

    private void resolveReflection() {
        try {
            Class<?> levelCls = Class.forName("net.minecraft.server.level.ServerLevel");
            // Look up the fluid tick queue field by name
            fluidTicksField = findField(levelCls, "fluidTicks");
            if (fluidTicksField != null) {
                fluidTicksField.setAccessible(true);
                try {
                    Class<?> ltCls = Class.forName("net.minecraft.world.ticks.LevelTicks");
                    // A failure here leaves fluidTicksCount null but does not stop the GameRules
                    // lookup below.
                    fluidTicksCount = ltCls.getMethod("count");
                } catch (Throwable ignored) {}
            }

            Class<?> grCls = Class.forName("net.minecraft.world.level.GameRules");
            // A missing RULE_RANDOMTICKING field throws into the outer catch, leaving
            // reflectionReady false.
            ruleKey = grCls.getField("RULE_RANDOMTICKING").get(null);
            for (Method m : grCls.getMethods()) {
                if (m.getName().equals("getRule") && m.getParameterCount() == 1) {
                    getRule = m;
                    break;
                }
            }
            // The count method is not part of this condition, so the module can enable without it.
            reflectionReady = (fluidTicksField != null) && ruleKey != null && getRule != null;
        } catch (Throwable t) {
            LOGGER.warning("[fluid-flow-limiter] Reflection init failed: " + t.getMessage());
        }
    }

    /**
     * Walks superclasses because getDeclaredField searches only one class; returns null when no
     * class in the chain declares the name.
     */
    private static Field findField(Class<?> cls, String name) {
        Class<?> c = cls;
        while (c != null) {
            try { return c.getDeclaredField(name); }
            catch (NoSuchFieldException ignored) { c = c.getSuperclass(); }
        }
        return null;
    }
}
