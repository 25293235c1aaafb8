/*
 * Loads per-module skip flags and a minimum stack size from config, then binds two methods of the
 * stacker API by reflection so other code can ask how large an entity's stack is. onEnable must
 * run before isStacked or getStackAmount return real data. Before it runs, and after onDisable
 * clears the bound methods, they answer false and 1. The skip getters only return the loaded
 * values.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;

import org.bukkit.entity.Entity;

/**
 * Uses the UltimateStacker API reflectively to detect whether an entity is part of a stack
 * >= {@code min_stack_to_skip}. Module gating: mob_clear, entity_limiter, entity_culling,
 * mob_despawn — each driven by its respective config flag.
 */
public final class UltimateStackerIntegration extends AbstractIntegration {

    public static final String ID = "ultimatestacker";

    /**
     * Bound once in onEnable and reused by every lookup. It is null before enable and after
     * onDisable, and both query methods read that null as "no stacker".
     */
    private Method getEntityStack;
    private Method getAmount;

    /**
     * These defaults hold until onEnable overwrites them from config. They are volatile so a value
     * written there is visible to other threads that read the getters.
     */
    private volatile boolean skipInMobClear      = true;
    private volatile boolean skipInEntityLimiter = true;
    private volatile boolean skipInEntityCulling = true;
    private volatile boolean skipInMobDespawn    = false;
    private volatile int    minStackToSkip      = 2;

    public UltimateStackerIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "UltimateStacker"; }
    @Override public String id()         { return ID; }

    @Override
    protected void onEnable() throws Exception {
        skipInMobClear      = getConfig().getBoolean("skip_in_mob_clear", true);
        skipInEntityLimiter = getConfig().getBoolean("skip_in_entity_limiter", true);
        skipInEntityCulling = getConfig().getBoolean("skip_in_entity_culling", true);
        skipInMobDespawn    = getConfig().getBoolean("skip_in_mob_despawn", false);
        minStackToSkip      = getConfig().getInt("min_stack_to_skip", 2);

        // Accept either the com.songoda or the com.craftaro package layout.
        try {
            Class<?> apiCls = Class.forName("com.songoda.ultimatestacker.api.UltimateStackerAPI");
            getEntityStack = apiCls.getMethod("getEntityStack", Entity.class);
            Class<?> stackCls = Class.forName("com.songoda.ultimatestacker.entity.EntityStack");
            getAmount = stackCls.getMethod("getAmount");
        } catch (ClassNotFoundException notU) {
            Class<?> apiCls = Class.forName("com.craftaro.ultimatestacker.api.UltimateStackerAPI");
            getEntityStack = apiCls.getMethod("getEntityStack", Entity.class);
            Class<?> stackCls = Class.forName("com.craftaro.ultimatestacker.entity.EntityStack");
            getAmount = stackCls.getMethod("getAmount");
        }
    }

    /**
     * Clearing the methods makes isStacked return false and getStackAmount return 1 from then on.
     */
    @Override protected void onDisable() throws Exception {
        getEntityStack = null;
        getAmount      = null;
    }

    public boolean isStacked(Entity entity) {
        if (entity == null || getEntityStack == null) return false;
        try {
            // A null receiver calls getEntityStack as a static method; a null result means the
            // entity belongs to no stack.
            Object stack = getEntityStack.invoke(null, entity);
            if (stack == null) return false;
            // A threshold of 1 or less counts any stack without reading its amount. With
            // minStackToSkip 2, an amount of 1 gives false, 5 gives true, and a non-Integer amount
            // gives false; any thrown error also gives false.
            if (minStackToSkip <= 1) return true;
            Object amount = getAmount.invoke(stack);
            return amount instanceof Integer && ((Integer) amount) >= minStackToSkip;
        } catch (Throwable ignored) { return false; }
    }

    public int getStackAmount(Entity entity) {
        if (entity == null || getEntityStack == null) return 1;
        try {
            Object stack = getEntityStack.invoke(null, entity);
            // Every fallback (no stack, a non-Integer amount, or a thrown error) returns 1, so
            // callers can use the result directly as a count.
            if (stack == null) return 1;
            Object amount = getAmount.invoke(stack);
            return amount instanceof Integer ? (Integer) amount : 1;
        } catch (Throwable ignored) { return 1; }
    }

    public boolean skipInMobClear()      { return skipInMobClear; }
    public boolean skipInEntityLimiter() { return skipInEntityLimiter; }
    public boolean skipInEntityCulling() { return skipInEntityCulling; }
    public boolean skipInMobDespawn()    { return skipInMobDespawn; }
    public int     minStackToSkip()      { return minStackToSkip; }
}
