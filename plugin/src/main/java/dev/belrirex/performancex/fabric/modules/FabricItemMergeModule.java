/*
 * Combines ground item entities of equal item and data that lie within a horizontal radius, to cut
 * entity count. onEnable resolves ItemEntity and ItemStack methods reflectively and schedules
 * sweep only if all of them resolve. Each sweep gathers live item entities per enabled dimension,
 * groups them by the identity of their Item object, then for each pair in a group moves as much
 * count as fits from the later entity into the earlier one, discarding sources left empty.
 */
package dev.belrirex.performancex.fabric.modules;

import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.fabric.FabricAbstractModule;
import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.FabricMinecraft;
import dev.belrirex.performancex.fabric.FabricScheduler;
import dev.belrirex.performancex.fabric.FabricServerHolder;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Merges nearby {@code ItemEntity} piles of the same item type into a single
 * stack to reduce entity count.
 */
public final class FabricItemMergeModule extends FabricAbstractModule {

    private int intervalTicks;
    private double mergeRadius;
    private int maxStackSize;
    private List<String> disabledDimensions;

    // Reflection
    private Method getItem, isEmpty, getCount, getMaxStackSize, grow, shrink, setItemOnEntity;
    private Method getItemFromStack;
    private Method sameItemSameData;
    private boolean reflectionReady = false;

    private TaskHandle mergeTask = TaskHandle.NOOP;

    public FabricItemMergeModule(FabricScheduler scheduler, FabricConfig config) {
        super(scheduler, config);
    }

    @Override public String id() { return "item-merge"; }
    @Override public String displayName() { return "Item Merge (Fabric)"; }

    @Override
    protected void onEnable() {
        FabricConfig cfg = moduleConfig();
        // Used as both the initial delay and the period of the sweep task.
        intervalTicks     = cfg.getInt("interval_ticks", 40);
        mergeRadius       = cfg.getDouble("merge_radius", 3.0);
        maxStackSize      = cfg.getInt("max_stack_size", 64);
        disabledDimensions = cfg.getStringList("disabled_dimensions");

        resolveReflection();
        if (!reflectionReady) {
            LOGGER.warning("[item-merge] ItemEntity reflection unavailable — module disabled.");
            return;
        }

        mergeTask = scheduler.repeatGlobal(intervalTicks, intervalTicks, this::sweep);
    }

    @Override
    protected void onDisable() {
        mergeTask.cancel(); mergeTask = TaskHandle.NOOP;
    }

    private void resolveReflection() {
        try {
            Class<?> ieCls    = Class.forName("net.minecraft.world.entity.item.ItemEntity");
            Class<?> stackCls = Class.forName("net.minecraft.world.item.ItemStack");

            getItem         = ieCls.getMethod("getItem");
            setItemOnEntity = ieCls.getMethod("setItem", stackCls);
            isEmpty         = stackCls.getMethod("isEmpty");
            getCount        = stackCls.getMethod("getCount");
            getMaxStackSize = stackCls.getMethod("getMaxStackSize");
            grow            = stackCls.getMethod("grow", int.class);
            shrink          = stackCls.getMethod("shrink", int.class);
            getItemFromStack = stackCls.getMethod("getItem");
            // A missing equality method throws out of resolveSameItemCheck into the catch, so
            // reflectionReady stays false.
            sameItemSameData = resolveSameItemCheck(stackCls);

            reflectionReady = true;
        } catch (Throwable t) {
            LOGGER.warning("[item-merge] Reflection init failed: " + t.getMessage());
        }
    }

    private void sweep() {
        Object server = FabricServerHolder.get();
        if (server == null) return;

        for (Object level : FabricMinecraft.getAllLevels(server)) {
            if (disabledDimensions.contains(FabricMinecraft.getDimensionId(level))) continue;
            mergeInLevel(level);
        }
    }

    private void mergeInLevel(Object level) {
        // Collect all ItemEntity instances
        List<Object> items = new ArrayList<>();
        for (Object entity : FabricMinecraft.getAllEntities(level)) {
            if (FabricMinecraft.isRemoved(entity)) continue;
            if (!FabricMinecraft.isItemEntity(entity)) continue;
            items.add(entity);
        }

        // Group by item type (Item singleton)
        Map<Object, List<Object>> byType = new IdentityHashMap<>();
        for (Object ie : items) {
            Object stack = invoke(getItem, ie);
            if (stack == null || isEmptyStack(stack)) continue;
            Object itemSingleton = invoke(getItemFromStack, stack);
            if (itemSingleton == null) continue;
            byType.computeIfAbsent(itemSingleton, k -> new ArrayList<>()).add(ie);
        }

        double radiusSq = mergeRadius * mergeRadius;

        for (List<Object> group : byType.values()) {
            // Pairs are visited in list order, so earlier entities absorb later ones; a group of n
            // costs up to n(n-1)/2 checks.
            for (int i = 0; i < group.size(); i++) {
                Object target = group.get(i);
                if (FabricMinecraft.isRemoved(target)) continue;
                // ts is fetched once per target and grown in place, so counts read in the inner
                // loop include earlier merges into this target.
                Object ts = invoke(getItem, target);
                if (ts == null || isEmptyStack(ts)) continue;

                for (int j = i + 1; j < group.size(); j++) {
                    Object source = group.get(j);
                    if (FabricMinecraft.isRemoved(source)) continue;
                    Object ss = invoke(getItem, source);
                    if (ss == null || isEmptyStack(ss)) continue;
                    // Called with a null receiver as a static two-stack comparison; any result
                    // other than TRUE, including a failed call, skips the pair.
                    if (!Boolean.TRUE.equals(invoke(sameItemSameData, null, ts, ss))) continue;

                    // Distance gate (horizontal)
                    double dx = FabricMinecraft.getEntityX(target) - FabricMinecraft.getEntityX(source);
                    double dz = FabricMinecraft.getEntityZ(target) - FabricMinecraft.getEntityZ(source);
                    // Only x and z count, so piles at different heights still merge.
                    if (dx * dx + dz * dz > radiusSq) continue;

                    int targetCount  = intResult(getCount, ts, 0);
                    // Capped by both the config limit and the stack's own maximum; a failed
                    // maximum lookup assumes 64.
                    int targetMax    = Math.min(maxStackSize, intResult(getMaxStackSize, ts, 64));
                    int space        = targetMax - targetCount;
                    if (space <= 0) continue;

                    int sourceCount = intResult(getCount, ss, 0);
                    // Example: target 40 with max 64 leaves space 24; a source of 30 gives take
                    // 24, leaving target 64 and source 6, while a source of 10 gives take 10 and
                    // empties the source.
                    int take        = Math.min(space, sourceCount);
                    if (take <= 0) continue;

                    // Move items from source to target
                    invoke(grow, ts, take);
                    invoke(shrink, ss, take);
                    // The changed stack is written back to the entity through setItem after its
                    // count moves.
                    invoke(setItemOnEntity, target, ts);

                    // An empty source is discarded; a failed isEmpty call also counts as empty.
                    if (isEmptyStack(ss)) {
                        FabricMinecraft.discard(source);
                    } else {
                        invoke(setItemOnEntity, source, ss);
                    }
                }
            }
        }
    }

    /* --------------------------- reflection helpers --------------------------- */

    private static Method resolveSameItemCheck(Class<?> stackCls) throws NoSuchMethodException {
        // Tries isSameItemSameComponents first and falls back to isSameItemSameTags; if neither
        // exists the second lookup's exception propagates.
        try {
            return stackCls.getMethod("isSameItemSameComponents", stackCls, stackCls);
        } catch (NoSuchMethodException e) {
            return stackCls.getMethod("isSameItemSameTags", stackCls, stackCls);
        }
    }

    private boolean isEmptyStack(Object stack) {
        // A missing handle or failed call reports empty, which makes callers skip that stack.
        if (isEmpty == null) return true;
        try { return (boolean) isEmpty.invoke(stack); } catch (Throwable t) { return true; }
    }

    private int intResult(Method m, Object obj, int def) {
        if (m == null) return def;
        try { return (int) m.invoke(obj); } catch (Throwable t) { return def; }
    }

    private Object invoke(Method m, Object obj, Object... args) {
        if (m == null) return null;
        try { return m.invoke(obj, args); } catch (Throwable t) { return null; }
    }
}
