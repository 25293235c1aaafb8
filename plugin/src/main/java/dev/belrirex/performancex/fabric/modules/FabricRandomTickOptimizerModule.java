/*
 * Lowers the random-ticking game rule while the server lags and restores it afterwards, all
 * through reflection. onEnable resolves the GameRules key and getRule method and records the
 * current value. It then either applies the lag speed once, when lag_aware is off, or schedules
 * check on the global thread. check switches between the lag and normal speeds only when the lag
 * state changes, tracked by throttleActive. onDisable cancels the task and writes back the value
 * captured at enable time. Each read and write fetches the GameRules object fresh from the server.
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

/**
 * Fabric random-tick-optimizer.
 *
 * Approach: the {@code RULE_RANDOMTICKING} game rule is addressed via reflection
 * and set through the server's GameRules object once per check interval.
 *
 * <p>The {@code randomTickSpeed} game rule controls how many random ticks a
 * block inside a chunk receives per server tick. Reducing it lowers the CPU cost
 * of crop growth, grass spread, leaf decay, etc.</p>
 */
public final class FabricRandomTickOptimizerModule extends FabricAbstractModule {

    private int normalTickSpeed;
    private int lagTickSpeed;
    private double lagTpsThreshold;
    private int checkIntervalTicks;
    private boolean lagAware;

    /**
     * The value restored on disable. It stays 3 when reflection fails, and it is also 3 when the
     * server is absent or the read fails at enable time, because getCurrentTickSpeed falls back to
     * 3.
     */
    private int originalTickSpeed = 3;
    /**
     * True while lagTickSpeed is applied, so check writes the rule only when the lag state flips
     * rather than on every interval.
     */
    private boolean throttleActive = false;

    private final FabricPerformanceMonitorModule monitor;

    // Reflection caches
    private Object ruleKey;
    private Method getRule;
    private boolean reflectionReady = false;

    private TaskHandle checkTask = TaskHandle.NOOP;

    public FabricRandomTickOptimizerModule(FabricScheduler scheduler, FabricConfig config,
                                      FabricPerformanceMonitorModule monitor) {
        super(scheduler, config);
        this.monitor = monitor;
    }

    @Override public String id()          { return "random-tick-optimizer"; }
    @Override public String displayName() { return "Random Tick Optimizer (Fabric)"; }

    @Override
    protected void onEnable() {
        FabricConfig cfg = moduleConfig();
        normalTickSpeed    = cfg.getInt("normal_tick_speed", 3);
        lagTickSpeed       = cfg.getInt("lag_tick_speed", 1);
        lagTpsThreshold    = cfg.getDouble("lag_tps_threshold", 15.0);
        // Clamped so that a small or zero configured interval still checks no more often than
        // every 20 ticks.
        checkIntervalTicks = Math.max(20, cfg.getInt("check_interval_ticks", 100));
        lagAware           = cfg.getBoolean("lag_aware", true);

        resolveReflection();
        if (!reflectionReady) {
            LOGGER.warning("[random-tick-optimizer] Reflection unavailable — module disabled.");
            return;
        }
        originalTickSpeed = getCurrentTickSpeed();
        if (!lagAware) {
            // Apply immediately and do not run periodic checks
            setTickSpeed(lagTickSpeed);
        } else {
            checkTask = scheduler.repeatGlobal(checkIntervalTicks, checkIntervalTicks, this::check);
        }
    }

    @Override
    protected void onDisable() {
        checkTask.cancel();
        checkTask = TaskHandle.NOOP;
        // Restores the value read in onEnable, not normalTickSpeed, so a server that started with
        // a custom speed gets that speed back.
        if (reflectionReady) setTickSpeed(originalTickSpeed);
        throttleActive = false;
    }

    private void check() {
        if (!monitor.isEnabled()) return;
        // With threshold 15, a tps1m of 14 sets lagTickSpeed once and marks throttling. Further
        // lagging checks write nothing. A later reading of 15 or more writes normalTickSpeed and
        // clears the flag.
        boolean lagging = monitor.tps1m() < lagTpsThreshold;
        if (lagging && !throttleActive) {
            setTickSpeed(lagTickSpeed);
            throttleActive = true;
        } else if (!lagging && throttleActive) {
            setTickSpeed(normalTickSpeed);
            throttleActive = false;
        }
    }

    // --- Reflection helpers ---

    private int getCurrentTickSpeed() {
        Object server = FabricServerHolder.get();
        if (server == null) return 3;
        // Any failure along this chain, including no level being available, yields the fallback 3.
        try {
            Object gr = getGameRules(server);
            Object rule = getRule.invoke(gr, ruleKey);
            // IntegerValue has a .get() returning int
            Method get = rule.getClass().getMethod("get");
            return (int) get.invoke(rule);
        } catch (Throwable t) {
            return 3;
        }
    }

    private void setTickSpeed(int speed) {
        Object server = FabricServerHolder.get();
        if (server == null) return;
        try {
            Object gr = getGameRules(server);
            Object rule = getRule.invoke(gr, ruleKey);
            if (rule == null) return;
            setIntegerValue(rule, speed, server);
        } catch (Throwable t) {
            LOGGER.warning("[random-tick-optimizer] Failed to set randomTickSpeed: " + t.getMessage());
        }
    }

    private Object getGameRules(Object server) throws Throwable {
        // server.overworld().getGameRules()
        try {
            // Prefers the overworld's rules. If overworld() is missing or throws, the first level
            // from getAllLevels is used, and with no levels an IllegalStateException reaches the
            // caller's catch.
            Method ow = server.getClass().getMethod("overworld");
            Object level = ow.invoke(server);
            Method grm = level.getClass().getMethod("getGameRules");
            return grm.invoke(level);
        } catch (Throwable t2) {
            // fallback: getAllLevels(server) first level
            for (Object l : FabricMinecraft.getAllLevels(server)) {
                Method grm = l.getClass().getMethod("getGameRules");
                return grm.invoke(l);
            }
            throw new IllegalStateException("No level available");
        }
    }

    private void setIntegerValue(Object integerValue, int value, Object server) throws Throwable {
        // IntegerValue.set(int, MinecraftServer)
        try {
            // getMethod needs the exact parameter type, so the server's runtime class is walked up
            // to MinecraftServer; if that class is not found, the runtime class itself is used.
            Class<?> srvCls = resolveMinecraftServerClass(server);
            Method m = integerValue.getClass().getMethod("set", int.class, srvCls);
            m.invoke(integerValue, value, server);
            return;
        } catch (NoSuchMethodException ignored) {}
        // fallback: field 'value'
        Field f = findField(integerValue.getClass(), "value");
        if (f != null) { f.setAccessible(true); f.setInt(integerValue, value); }
    }

    private void resolveReflection() {
        try {
            // GameRules.Key<GameRules.IntegerValue> RULE_RANDOMTICKING
            Class<?> grCls = Class.forName("net.minecraft.world.level.GameRules");
            Field keyFld = grCls.getField("RULE_RANDOMTICKING");
            ruleKey = keyFld.get(null);

            // Takes the first public getRule with one parameter. reflectionReady needs both this
            // method and the static key; otherwise onEnable stops before reading or scheduling
            // anything.
            for (Method m : grCls.getMethods()) {
                if (m.getName().equals("getRule") && m.getParameterCount() == 1) {
                    getRule = m;
                    break;
                }
            }
            reflectionReady = ruleKey != null && getRule != null;
        } catch (Throwable t) {
            LOGGER.warning("[random-tick-optimizer] Reflection init failed: " + t.getMessage());
        }
    }

    private static Class<?> resolveMinecraftServerClass(Object server) {
        Class<?> c = server.getClass();
        while (c != null && !c.getName().equals("net.minecraft.server.MinecraftServer"))
            c = c.getSuperclass();
        return c != null ? c : server.getClass();
    }

    private static Field findField(Class<?> clazz, String name) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try { return c.getDeclaredField(name); } catch (NoSuchFieldException ignored) {}
        }
        return null;
    }
}
