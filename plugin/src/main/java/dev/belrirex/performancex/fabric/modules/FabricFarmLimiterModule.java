/*
 * Lowers the randomTickSpeed gamerule in every level while enabled and restores it on disable, all
 * through reflection. On enable it clamps the configured cap to 1..3 and resolves the GameRules
 * key field and a one-argument getRule method. It reads the current value from the overworld, or
 * else from the first level, and writes the cap to every level only if the cap is below that
 * value. On disable it writes the saved value back to every level. Each read falls back to 3 when
 * any reflective step fails.
 */
package dev.belrirex.performancex.fabric.modules;

import dev.belrirex.performancex.fabric.FabricAbstractModule;
import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.FabricMinecraft;
import dev.belrirex.performancex.fabric.FabricScheduler;
import dev.belrirex.performancex.fabric.FabricServerHolder;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reduces global {@code randomTickSpeed} when the module is enabled and the
 * configured cap is lower than the current value.
 * On disable the original speed is restored.
 *
 * <p>Uses reflection for GameRules access.</p>
 */
public final class FabricFarmLimiterModule extends FabricAbstractModule {

    /**
     * Always within 1..3 after onEnable; for example, a configured 5 becomes 3 and 0 becomes 1.
     */
    private int maxTickSpeed;

    /**
     * Restore target, read from a single level at enable; 3 is also the value getCurrentTickSpeed
     * returns whenever reading fails.
     */
    private int originalTickSpeed = 3;

    // Reflection
    private Object ruleKey;   // GameRules.RULE_RANDOMTICKING static field value
    /**
     * The first public one-argument method named getRule that getMethods returns.
     */
    private Method getRule;
    /**
     * Set true only when both the key and getRule were found; onEnable and onDisable do nothing to
     * gamerules without it.
     */
    private boolean reflectionReady = false;

    public FabricFarmLimiterModule(FabricScheduler scheduler, FabricConfig config) {
        super(scheduler, config);
    }

    @Override public String id()          { return "farm-limiter"; }
    @Override public String displayName() { return "Farm Limiter (Fabric)"; }

    @Override
    protected void onEnable() {
        FabricConfig cfg = moduleConfig();
        maxTickSpeed = Math.max(1, Math.min(3, cfg.getInt("max_tick_speed", 2)));

        resolveReflection();
        if (!reflectionReady) {
            LOGGER.warning("[farm-limiter] Reflection unavailable — module disabled.");
            return;
        }

        // Taken from one level only, yet both the cap and the restore are written to every level.
        originalTickSpeed = getCurrentTickSpeed();
        // Example: cap 2 with current 3 applies 2 and logs; with current 1 nothing is written and
        // nothing is logged.
        if (maxTickSpeed < originalTickSpeed) {
            applyToAllWorlds(maxTickSpeed);
            LOGGER.info("[PerformanceX] farm-limiter: randomTickSpeed capped at " + maxTickSpeed
                    + " (was " + originalTickSpeed + ").");
        }
    }

    @Override
    protected void onDisable() {
        if (reflectionReady) {
            // Runs whenever reflection was ready, even if the cap was never applied, in which case
            // it rewrites the value read at enable.
            applyToAllWorlds(originalTickSpeed);
            LOGGER.info("[PerformanceX] farm-limiter: randomTickSpeed restored to " + originalTickSpeed + ".");
        }
    }

    // ── Private helpers ───────────────────────────────────────────────────────

    private void applyToAllWorlds(int tickSpeed) {
        Object server = FabricServerHolder.get();
        if (server == null) return;
        for (Object level : FabricMinecraft.getAllLevels(server)) {
            // The try is per level, so a failure in one level is logged and the loop moves on to
            // the rest.
            try {
                // level.getGameRules()
                Method getGR = level.getClass().getMethod("getGameRules");
                Object gr = getGR.invoke(level);
                Object rule = getRule.invoke(gr, ruleKey);
                // A level whose getRule returns null for the key is skipped.
                if (rule == null) continue;
                // rule.set(tickSpeed, server)
                setIntValue(rule, tickSpeed, server);
            } catch (Throwable t) {
                LOGGER.warning("[farm-limiter] Failed to set gamerule: " + t.getMessage());
            }
        }
    }

    private int getCurrentTickSpeed() {
        Object server = FabricServerHolder.get();
        if (server == null) return 3;
        try {
            // Get overworld via server.overworld(), or the first level
            Object overworld = getOverworld(server);
            if (overworld == null) return 3;
            Method getGR = overworld.getClass().getMethod("getGameRules");
            Object gr = getGR.invoke(overworld);
            Object rule = getRule.invoke(gr, ruleKey);
            if (rule == null) return 3;
            // IntValue.get()
            Method get = rule.getClass().getMethod("get");
            // The cast expects an Integer; any other return type throws, is caught, and yields 3.
            return (Integer) get.invoke(rule);
        } catch (Throwable t) {
            return 3;
        }
    }

    /**
     * getMethod needs the exact parameter type, so the loop walks up from the runtime server class
     * to the class named MinecraftServer.
     */
    private void setIntValue(Object intValue, int value, Object server) throws Throwable {
        // Try GameRules.IntValue.set(int, MinecraftServer) first
        Class<?> srvCls = server.getClass();
        // find MinecraftServer class
        while (srvCls != null && !srvCls.getName().equals("net.minecraft.server.MinecraftServer")) {
            srvCls = srvCls.getSuperclass();
        }
        try {
            // Only NoSuchMethodException leads to the field fallback; other failures propagate to
            // applyToAllWorlds, which logs them.
            Method m = intValue.getClass().getMethod("set", int.class, srvCls);
            m.invoke(intValue, value, server);
            return;
        } catch (NoSuchMethodException ignored) {}

        // Fallback: direct field access (IntValue.value)
        Field f = findField(intValue.getClass(), "value");
        // When no field named value exists anywhere in the hierarchy, the write silently does
        // nothing.
        if (f != null) {
            f.setAccessible(true);
            f.setInt(intValue, value);
        }
    }

    private Object getOverworld(Object server) {
        // server.overworld()
        try {
            // Any failure, including a missing overworld method, falls through to the first level
            // from getAllLevels.
            Method overworld = server.getClass().getMethod("overworld");
            return overworld.invoke(server);
        } catch (Throwable ignore) {}
        // Fallback: return the first level
        Iterable<Object> levels = FabricMinecraft.getAllLevels(server);
        // Returns the first level in iteration order, or null if the server reports no levels.
        for (Object level : levels) return level;
        return null;
    }

    private void resolveReflection() {
        try {
            Class<?> grCls = Class.forName("net.minecraft.world.level.GameRules");
            // RULE_RANDOMTICKING
            Field keyFld = grCls.getField("RULE_RANDOMTICKING");
            // The rule key is a static field, so the receiver passed to get is null.
            ruleKey = keyFld.get(null);
            // GameRules.getRule(key) — one-arg method
            for (Method m : grCls.getMethods()) {
                if (m.getName().equals("getRule") && m.getParameterCount() == 1) {
                    getRule = m;
                    break;
                }
            }
            // Both are required. A missing RULE_RANDOMTICKING throws into the catch, leaving
            // reflectionReady false.
            reflectionReady = ruleKey != null && getRule != null;
        } catch (Throwable t) {
            LOGGER.warning("[farm-limiter] Reflection init failed: " + t.getMessage());
        }
    }

    /**
     * getDeclaredField searches only one class, so this walks superclasses and returns the match
     * nearest the given class, or null if none has the name.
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
