/*
 * Switches the leaf-decay game rule off and on through reflection on the server's GameRules.
 * onEnable resolves the rule key and the getRule method and records the rule's current value. It
 * then either turns decay off once, or starts a repeating check that turns decay off while
 * one-minute TPS is below the threshold and back on when TPS recovers. decayCurrentlyDisabled
 * records whether the last successful write turned the rule off, and onDisable uses it to write
 * back the recorded original value. If reflection cannot be resolved, the module logs a warning
 * and changes nothing.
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
 * Disables or re-enables leaf decay via the GameRules system.
 *
 * <h3>Modes</h3>
 * <ul>
 *   <li>{@code lag_aware: true} — toggle based on TPS threshold</li>
 *   <li>{@code always_disable: true} — disable at all times (takes precedence)</li>
 *   <li>Both false — the gamerule is left unchanged</li>
 * </ul>
 *
 * <h3>Config keys</h3>
 * {@code leaf-decay-optimizer.lag_aware, lag_tps_threshold, always_disable, check_interval_ticks}
 */
public final class FabricLeafDecayOptimizerModule extends FabricAbstractModule {

    private final FabricPerformanceMonitorModule monitor;

    private boolean lagAware;
    private double  lagTpsThreshold;
    private boolean alwaysDisable;
    private int     checkIntervalTicks;

    /**
     * True only after a setDecay call wrote false without throwing; onDisable restores the rule
     * only in that case.
     */
    private volatile boolean decayCurrentlyDisabled = false;
    /**
     * getCurrentValue also reports true when the server or rule cannot be read, so an unreadable
     * rule counts as enabled.
     */
    private boolean originalValue = true;

    // Reflective GameRules access
    private Object ruleKey;
    private Method getRule;
    private boolean reflectionReady = false;

    private TaskHandle checkTask = TaskHandle.NOOP;

    public FabricLeafDecayOptimizerModule(FabricScheduler scheduler, FabricConfig config,
                                          FabricPerformanceMonitorModule monitor) {
        super(scheduler, config);
        this.monitor = monitor;
    }

    @Override public String id()          { return "leaf-decay-optimizer"; }
    @Override public String displayName() { return "Leaf Decay Optimizer (Fabric)"; }

    @Override
    protected void onEnable() {
        FabricConfig cfg = moduleConfig();
        lagAware           = cfg.getBoolean("lag_aware", true);
        lagTpsThreshold    = cfg.getDouble ("lag_tps_threshold", 16.0);
        alwaysDisable      = cfg.getBoolean("always_disable", false);
        // Floored at 20: a configured 5 becomes 20 ticks between checks.
        checkIntervalTicks = Math.max(20, cfg.getInt("check_interval_ticks", 100));

        resolveReflection();
        // On this path checkTask stays NOOP and reflectionReady stays false, so onDisable also
        // skips the restore.
        if (!reflectionReady) {
            LOGGER.warning("[leaf-decay-optimizer] Reflection unavailable — module disabled.");
            return;
        }

        // Save the original gamerule value so we can restore it on disable
        originalValue = getCurrentValue();

        // always_disable takes precedence over lag_aware and writes false even if the rule was
        // already off; the recorded original is still restored on disable.
        if (alwaysDisable) {
            setDecay(false);
        } else if (lagAware) {
            checkTask = scheduler.repeatGlobal(checkIntervalTicks, checkIntervalTicks, this::check);
        }
    }

    @Override
    protected void onDisable() {
        checkTask.cancel();
        checkTask = TaskHandle.NOOP;
        // Restores the value read at enable instead of forcing true, so a rule that was off before
        // enable stays off.
        if (reflectionReady && decayCurrentlyDisabled) {
            setDecay(originalValue);
        }
        decayCurrentlyDisabled = false;
    }

    private void check() {
        // While the monitor is disabled, the rule keeps whatever state it has.
        if (!monitor.isEnabled()) return;
        boolean shouldDisable = monitor.tps1m() < lagTpsThreshold;
        // Decay is turned off only if it was on at enable, so a rule that started as false is
        // never touched here. Example with a threshold of 16: a TPS of 14.5 turns decay off, and a
        // TPS of 16.0 turns it back on.
        if (shouldDisable && !decayCurrentlyDisabled && originalValue) setDecay(false);
        else if (!shouldDisable && decayCurrentlyDisabled) setDecay(true);
    }

    private void setDecay(boolean enabled) {
        Object server = FabricServerHolder.get();
        if (server == null) return;
        try {
            Object gr   = getGameRules(server);
            Object rule = getRule.invoke(gr, ruleKey);
            if (rule == null) return;
            setBooleanValue(rule, enabled, server);
            // The flag changes only when setBooleanValue returns normally; any throw is logged and
            // the previous flag is kept.
            decayCurrentlyDisabled = !enabled;
        } catch (Throwable t) {
            LOGGER.warning("[leaf-decay-optimizer] Failed to set gamerule: " + t.getMessage());
        }
    }

    private boolean getCurrentValue() {
        Object server = FabricServerHolder.get();
        if (server == null) return true;
        try {
            Object gr   = getGameRules(server);
            Object rule = getRule.invoke(gr, ruleKey);
            if (rule == null) return true;
            Method get = rule.getClass().getMethod("get");
            // Expects the rule's public get() to return a Boolean; any failure, including a bad
            // cast, yields true.
            return (Boolean) get.invoke(rule);
        } catch (Throwable t) {
            return true;
        }
    }

    private Object getGameRules(Object server) throws Throwable {
        try {
            // Prefers the overworld's rules; any failure there falls back to the first level the
            // server lists.
            Method ow = server.getClass().getMethod("overworld");
            Object lvl = ow.invoke(server);
            return lvl.getClass().getMethod("getGameRules").invoke(lvl);
        } catch (Throwable ignored) {
            // Fall back to the first available level
            Iterator<?> iterator = FabricMinecraft.getAllLevels(server).iterator();
            if (iterator.hasNext()) {
                Object l = iterator.next();
                return l.getClass().getMethod("getGameRules").invoke(l);
            }
            // Both callers catch this: setDecay logs it and getCurrentValue returns true.
            throw new IllegalStateException("no level");
        }
    }

    private void setBooleanValue(Object booleanValue, boolean value, Object server) throws Throwable {
        try {
            // Try set(boolean, MinecraftServer)
            Class<?> sc = resolveServerClass(server);
            // The lookup uses the declared server class rather than the runtime subclass, because
            // getMethod matches parameter types exactly.
            Method m = booleanValue.getClass().getMethod("set", boolean.class, sc);
            m.invoke(booleanValue, value, server);
        } catch (NoSuchMethodException e) {
            // Only a missing set method reaches this fallback. Other failures from invoke
            // propagate to setDecay. If no class in the chain declares value, nothing is written.
            Field f = findField(booleanValue.getClass(), "value");
            if (f != null) { f.setAccessible(true); f.setBoolean(booleanValue, value); }
        }
    }

    private void resolveReflection() {
        try {
            Class<?> grCls = Class.forName("net.minecraft.world.level.GameRules");
            Field keyFld = grCls.getField("RULE_DOLEAFDECAY");
            ruleKey = keyFld.get(null);

            for (Method m : grCls.getMethods()) {
                // getMethods includes inherited public methods; the first one-argument getRule
                // found is kept.
                if (m.getName().equals("getRule") && m.getParameterCount() == 1) {
                    getRule = m; break;
                }
            }
            reflectionReady = ruleKey != null && getRule != null;
        } catch (Throwable t) {
            LOGGER.warning("[leaf-decay-optimizer] Reflection init failed: " + t.getMessage());
        }
    }

    private static Class<?> resolveServerClass(Object server) {
        Class<?> c = server.getClass();
        while (c != null && !c.getName().equals("net.minecraft.server.MinecraftServer")) c = c.getSuperclass();
        return c != null ? c : server.getClass();
    }

    /**
     * Checks declared fields of the class and then each superclass, so a private field declared in
     * a parent is found; returns null when the chain has none.
     */
    private static Field findField(Class<?> clazz, String name) {
        Class<?> c = clazz;
        while (c != null) {
            try { return c.getDeclaredField(name); }
            catch (NoSuchFieldException e) { c = c.getSuperclass(); }
        }
        return null;
    }
}
