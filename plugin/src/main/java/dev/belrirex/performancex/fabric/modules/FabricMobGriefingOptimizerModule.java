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
 * Disables world mob griefing (creeper block destruction, witch block use, etc.)
 * when server lag is detected. When TPS recovers, the value read at enable is restored.
 *
 * <p>Uses reflection, resolved once at enable.
 */
public final class FabricMobGriefingOptimizerModule extends FabricAbstractModule {

    private final FabricPerformanceMonitorModule monitor;

    private boolean lagAware;
    private double  lagTpsThreshold;
    private boolean alwaysDisable;
    private int     checkIntervalTicks;

    /**
     * Set only by setGriefing after the rule call returns without throwing. Volatile because other
     * threads may read it.
     */
    private volatile boolean griefingCurrentlyDisabled = false;
    /**
     * Defaults to true. It holds only when the reflection fails or the live rule can't be read at
     * enable.
     */
    private boolean originalValue = true;

    /** The GameRules.Key<BooleanValue> for RULE_MOBGRIEFING. */
    private Object ruleKey;
    /** GameRules.getRule(Key) method. */
    private Method getRule;
    private Method setGriefing;

    private boolean reflectionReady = false;
    private TaskHandle checkTask = TaskHandle.NOOP;

    public FabricMobGriefingOptimizerModule(FabricScheduler scheduler, FabricConfig config,
                                             FabricPerformanceMonitorModule monitor) {
        super(scheduler, config);
        this.monitor = monitor;
    }

    @Override public String id()          { return "mob-griefing-optimizer"; }
    @Override public String displayName() { return "Mob Griefing Optimizer (Fabric)"; }

    @Override
    protected void onEnable() {
        FabricConfig cfg = moduleConfig();
        lagAware           = cfg.getBoolean("lag_aware",            true);
        lagTpsThreshold    = cfg.getDouble ("lag_tps_threshold",    14.0);
        alwaysDisable      = cfg.getBoolean("always_disable",       false);
        // Clamped to at least 20 ticks, so a configured 5 still gives one check per 20 ticks.
        checkIntervalTicks = Math.max(20, cfg.getInt("check_interval_ticks", 100));

        resolveReflection();
        if (!reflectionReady) {
            LOGGER.warning("[mob-griefing-optimizer] Reflection unavailable — module disabled.");
            return;
        }

        // Read the current value ONCE at enable so we can restore it later.
        originalValue = getCurrentGriefingValue();

        // always_disable takes precedence over lag_aware. No check task is scheduled, so griefing
        // stays off until onDisable.
        if (alwaysDisable) {
            setGriefing(false);
        } else if (lagAware) {
            checkTask = scheduler.repeatGlobal(checkIntervalTicks, checkIntervalTicks, this::check);
        }
    }

    @Override
    protected void onDisable() {
        checkTask.cancel();
        checkTask = TaskHandle.NOOP;
        // Restores the value read at enable, and only if this module currently has griefing off.
        // Otherwise the live rule is left alone.
        if (reflectionReady && griefingCurrentlyDisabled) {
            setGriefing(originalValue);
        }
        griefingCurrentlyDisabled = false;
    }

    private void check() {
        // While the monitor is disabled, the current state is held and never toggled.
        if (!monitor.isEnabled()) return;
        // Strict comparison: with the default 14.0, a TPS of 13.9 disables griefing and 14.0
        // re-enables it. Re-enabling writes originalValue, the value read at enable; griefing that
        // was already off at enable is left alone.
        boolean shouldDisable = monitor.tps1m() < lagTpsThreshold;
        if (shouldDisable && !griefingCurrentlyDisabled && originalValue) {
            setGriefing(false);
        } else if (!shouldDisable && griefingCurrentlyDisabled) {
            setGriefing(originalValue);
        }
    }

    /**
     * Sets the mobGriefing gamerule on the overworld via reflection.
     */
    private void setGriefing(boolean enabled) {
        // With no server, nothing changes and the flag keeps its value, so the next check tries
        // again.
        Object server = FabricServerHolder.get();
        if (server == null) return;
        try {
            Object level = getOverworld(server);
            if (level == null) return;
            // level.getGameRules() → GameRules
            Method getGR = level.getClass().getMethod("getGameRules");
            Object gr = getGR.invoke(level);
            // gameRules.getRule(ruleKey) → BooleanValue
            Object rule = getRule.invoke(gr, ruleKey);
            if (rule == null) return;
            setGriefingValue(rule, enabled, server);
            // Reached only when no exception was thrown. On failure the flag keeps its old value
            // and the next check retries.
            griefingCurrentlyDisabled = !enabled;
        } catch (Throwable t) {
            LOGGER.warning("[mob-griefing-optimizer] Failed to set gamerule: " + t.getMessage());
        }
    }

    /** Reads the current mobGriefing value (returns {@code true} on failure). */
    private boolean getCurrentGriefingValue() {
        Object server = FabricServerHolder.get();
        // Every failure path reports true, so originalValue falls back to griefing enabled.
        if (server == null) return true;
        try {
            Object level = getOverworld(server);
            if (level == null) return true;
            Method getGR = level.getClass().getMethod("getGameRules");
            Object gr = getGR.invoke(level);
            Object rule = getRule.invoke(gr, ruleKey);
            if (rule == null) return true;
            Method get = rule.getClass().getMethod("get");
            return (boolean) get.invoke(rule);
        } catch (Throwable t) {
            return true;
        }
    }

    /** Calls BooleanValue.set(value, MinecraftServer) using reflection. */
    private void setGriefingValue(Object booleanValue, boolean value, Object server) throws Throwable {
        try {
            // Walk up to the MinecraftServer class, found by name
            Class<?> srvCls = server.getClass();
            // Walks up the class chain until the class is named MinecraftServer, because set()
            // takes that exact parameter type.
            while (srvCls != null && !srvCls.getName().equals("net.minecraft.server.MinecraftServer")) {
                srvCls = srvCls.getSuperclass();
            }
            Method m = booleanValue.getClass()
                    .getMethod("set", boolean.class, srvCls);
            m.invoke(booleanValue, value, server);
        } catch (NoSuchMethodException e) {
            // Fall back to setting the `value` field directly
            Field f = findField(booleanValue.getClass(), "value");
            // If no "value" field exists anywhere in the hierarchy, nothing is written and no
            // exception is raised.
            if (f != null) {
                f.setAccessible(true);
                f.setBoolean(booleanValue, value);
            }
        }
    }

    /** Returns {@code server.overworld()} or first available level. */
    private Object getOverworld(Object server) {
        try {
            Method overworld = server.getClass().getMethod("overworld");
            return overworld.invoke(server);
        } catch (Throwable t) {
            // Fall back: first level
            Iterable<Object> levels = FabricMinecraft.getAllLevels(server);
            // Returns the first level in iteration order, or null when there are none.
            for (Object l : levels) return l;
            return null;
        }
    }

    private void resolveReflection() {
        try {
            Class<?> grCls = Class.forName("net.minecraft.world.level.GameRules");
            // RULE_MOBGRIEFING is a static field of type GameRules.Key<GameRules.BooleanValue>
            Field keyFld = grCls.getField("RULE_MOBGRIEFING");
            ruleKey = keyFld.get(null);
            // getRule(Key<T>) — take the first single-argument variant
            for (Method m : grCls.getMethods()) {
                // getMethods() returns methods in no particular order, so this relies on a single
                // one-argument getRule.
                if (m.getName().equals("getRule") && m.getParameterCount() == 1) {
                    getRule = m;
                    break;
                }
            }
            // Both the key and the method are required. Any exception leaves this false.
            reflectionReady = ruleKey != null && getRule != null;
        } catch (Throwable t) {
            LOGGER.warning("[mob-griefing-optimizer] Reflection init failed: " + t.getMessage());
        }
    }

    // ─── Reflection helpers ───────────────────────────────────────────────────

    private static Field findField(Class<?> clazz, String name) {
        Class<?> c = clazz;
        while (c != null) {
            // Searches declared fields, including private ones, up through every superclass.
            // Returns null if none match.
            try { return c.getDeclaredField(name); } catch (NoSuchFieldException ignored) { c = c.getSuperclass(); }
        }
        return null;
    }
}
