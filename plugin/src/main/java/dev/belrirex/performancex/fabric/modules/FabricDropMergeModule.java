/*
 * Merges nearby item entities of the same item kind, so a pile of fresh drops collapses into
 * fewer, fuller stacks. onEnable reads config and resolves reflective handles to ItemEntity,
 * ItemStack and Entity.tickCount, and schedules sweep on the global scheduler every
 * sweepIntervalTicks only if every required handle is found. Each sweep walks every level.
 * sweepLevel buckets fresh, untagged, non-empty item entities by chunk and description id, then
 * passes each bucket of two or more to mergeGroup. mergeGroup moves counts from later entities
 * into earlier ones within the X/Z radius, discarding an entity only once its whole count has
 * moved.
 */
package dev.belrirex.performancex.fabric.modules;

import dev.belrirex.performancex.fabric.FabricAbstractModule;
import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.FabricMinecraft;
import dev.belrirex.performancex.fabric.FabricScheduler;
import dev.belrirex.performancex.fabric.FabricServerHolder;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Drop Merge module (Fabric backend).
 *
 * Periodically scans for similar item entities close together and merges them
 * (combining counts) so that drop clumps don't accumulate many individual
 * entities.
 *
 * Only fresh item entities (tick age up to {@code fresh_drop_max_age_ticks})
 * without custom data are considered. They are grouped by the spatial bucket
 * {@code (chunkX, chunkZ, descriptionId)}, where {@code getDescriptionId()}
 * identifies the exact Item type, and merged within {@code merge_radius}.
 */
public final class FabricDropMergeModule extends FabricAbstractModule {

    /**
     * Inclusive upper tick age, read from Entity.tickCount, for an item entity to take part in
     * merging.
     */
    private int    freshDropMaxAge;
    private int    sweepIntervalTicks;
    /**
     * Horizontal X/Z distance only; height differences are never checked.
     */
    private double mergeRadius;
    /**
     * Fallback cap used when ItemStack.getMaxStackSize is unresolved or its call throws.
     */
    private int    maxStackSize;

    private dev.belrirex.performancex.core.scheduler.TaskHandle sweepTask = dev.belrirex.performancex.core.scheduler.TaskHandle.NOOP;
    /**
     * Stays false unless resolveReflection finds every required handle; getMaxStackSize is the
     * only optional one.
     */
    private boolean reflectionReady = false;

    // ── Cached reflection handles (resolved once in resolveReflection) ──────────
    private Method getItem;            // ItemEntity.getItem()
    private Method setItem;            // ItemEntity.setItem(ItemStack)
    private Method getCount;           // ItemStack.getCount()
    private Method setCount;           // ItemStack.setCount(int)
    private Method getMaxStackSize;    // ItemStack.getMaxStackSize() — may be null
    private Method isEmpty;            // ItemStack.isEmpty()
    private Method getDescriptionId;   // ItemStack.getDescriptionId() — exact Item identity
    private Method hasTag;             // ItemStack.hasTag() / hasComponents()
    private Field  tickCount;          // Entity.tickCount

    public FabricDropMergeModule(FabricScheduler scheduler, FabricConfig config) {
        super(scheduler, config);
    }

    @Override public String id()          { return "drop-merge"; }
    @Override public String displayName() { return "Drop Merge (Fabric)"; }

    @Override
    protected void onEnable() {
        FabricConfig cfg = moduleConfig();
        freshDropMaxAge    = cfg.getInt("fresh_drop_max_age_ticks", 10);
        // Clamped so a configured value below 5 still sweeps no more often than every 5 ticks; for
        // example, 1 becomes 5.
        sweepIntervalTicks = Math.max(5, cfg.getInt("sweep_interval_ticks", 5));
        mergeRadius        = cfg.getDouble("merge_radius", 2.0);
        maxStackSize       = cfg.getInt("max_stack_size", 64);

        resolveReflection();
        // When false no task is scheduled, so sweepTask stays NOOP and the cancel in onDisable
        // does nothing.
        if (!reflectionReady) {
            LOGGER.warning("[drop-merge] Reflection unavailable — module disabled.");
            return;
        }

        sweepTask = scheduler.repeatGlobal(sweepIntervalTicks, sweepIntervalTicks, this::sweep);
    }

    @Override
    protected void onDisable() {
        sweepTask.cancel();
        sweepTask = dev.belrirex.performancex.core.scheduler.TaskHandle.NOOP;
    }

    private void sweep() {
        Object server = FabricServerHolder.get();
        if (server == null) return;

        for (Object level : FabricMinecraft.getAllLevels(server)) {
            sweepLevel(level);
        }
    }

    private void sweepLevel(Object level) {
        // Group fresh item entities by (chunkX, chunkZ, descriptionId).
        Map<String, List<Object>> buckets = new HashMap<>();

        for (Object entity : FabricMinecraft.getAllEntities(level)) {
            if (FabricMinecraft.isRemoved(entity)) continue;
            if (!FabricMinecraft.itemEntityClass.isInstance(entity)) continue;

            // Freshness gate: skip item entities older than freshDropMaxAge ticks.
            try {
                // A failed read skips the entity rather than treating it as fresh.
                int age = tickCount.getInt(entity);
                if (age > freshDropMaxAge) continue;
            } catch (Throwable t) { continue; }

            try {
                Object stack = getItem.invoke(entity);
                // Any reflective failure for this entity drops it from bucketing through the catch
                // below.
                if ((boolean) isEmpty.invoke(stack)) continue;

                // Exact Item identity, e.g. "item.minecraft.diamond_sword".
                String typeKey = (String) getDescriptionId.invoke(stack);

                // Stacks with custom data are skipped.
                if ((boolean) hasTag.invoke(stack)) continue;

                double x = FabricMinecraft.getEntityX(entity);
                double z = FabricMinecraft.getEntityZ(entity);
                // Flooring and then shifting right by 4 gives the chunk index for negative
                // coordinates too: x = -1.5 floors to -2, and -2 >> 4 is -1, while x = 17.9 gives
                // 17 >> 4 = 1.
                int cx = ((int) Math.floor(x)) >> 4;
                int cz = ((int) Math.floor(z)) >> 4;

                // Items only merge inside one chunk, so two drops one block apart across a chunk
                // border land in separate buckets.
                String key = cx + "," + cz + "," + typeKey;
                buckets.computeIfAbsent(key, k -> new ArrayList<>()).add(entity);
            } catch (Throwable ignored) {}
        }

        for (List<Object> group : buckets.values()) {
            if (group.size() < 2) continue;
            mergeGroup(group);
        }
    }

    private void mergeGroup(List<Object> group) {
        // Each pair is visited once, with the earlier entry as target and only later entries as
        // sources; a source that is only partly drained can still become a target on its own turn.
        for (int i = 0; i < group.size(); i++) {
            Object target = group.get(i);
            // Entities already discarded as sources earlier in this pass report removed and are
            // skipped.
            if (FabricMinecraft.isRemoved(target)) continue;

            try {
                Object tStack = getItem.invoke(target);
                if ((boolean) isEmpty.invoke(tStack)) continue;

                int tCount = (int) getCount.invoke(tStack);
                int max = maxStackSize;
                // If getMaxStackSize was not resolved, the invoke throws and max keeps the
                // configured maxStackSize.
                try { max = (int) getMaxStackSize.invoke(tStack); } catch (Throwable ignored) {}
                // A target that is already full cannot absorb anything, so it is not scanned.
                if (tCount >= max) continue;

                double tx = FabricMinecraft.getEntityX(target);
                FabricMinecraft.getEntityY(target);
                double tz = FabricMinecraft.getEntityZ(target);

                for (int j = i + 1; j < group.size(); j++) {
                    Object source = group.get(j);
                    if (FabricMinecraft.isRemoved(source)) continue;

                    double dx = FabricMinecraft.getEntityX(source) - tx;
                    double dz = FabricMinecraft.getEntityZ(source) - tz;
                    // The radius is measured from the target on X/Z: dx 1.5 and dz 1.5 give about
                    // 2.12, which is outside the default 2.0.
                    if (Math.sqrt(dx * dx + dz * dz) > mergeRadius) continue;

                    try {
                        Object sStack = getItem.invoke(source);
                        if ((boolean) isEmpty.invoke(sStack)) continue;

                        int sCount = (int) getCount.invoke(sStack);
                        // With max 64, a target of 40 and a source of 30 give take 24; the target
                        // reaches 64, the source keeps 6 and stays alive, and the break below ends
                        // this target.
                        int available = max - tCount;
                        int take      = Math.min(available, sCount);
                        tCount += take;
                        // The stack instance is changed in place and then written back to its
                        // entity with setItem.
                        setCount.invoke(tStack, tCount);
                        setItem.invoke(target, tStack);

                        sCount -= take;
                        if (sCount <= 0) {
                            // Discarded only when fully drained, so no item count is lost.
                            FabricMinecraft.discard(source);
                        } else {
                            setCount.invoke(sStack, sCount);
                            setItem.invoke(source, sStack);
                        }

                        // Stops scanning sources once the target is full; the remaining sources
                        // get their own turn as targets.
                        if (tCount >= max) break;
                    } catch (Throwable ignored) {}
                }
            } catch (Throwable ignored) {}
        }
    }

    private void resolveReflection() {
        try {
            // Returning here leaves reflectionReady false, so onEnable logs a warning and
            // schedules nothing.
            if (FabricMinecraft.itemEntityClass == null) return;

            getItem = FabricMinecraft.itemEntityClass.getMethod("getItem");
            setItem = FabricMinecraft.itemEntityClass.getMethod("setItem",
                    Class.forName("net.minecraft.world.item.ItemStack"));

            Class<?> stackCls = Class.forName("net.minecraft.world.item.ItemStack");
            getCount          = stackCls.getMethod("getCount");
            setCount          = stackCls.getMethod("setCount", int.class);
            isEmpty           = stackCls.getMethod("isEmpty");
            getDescriptionId  = stackCls.getMethod("getDescriptionId");
            // A missing getMaxStackSize is tolerated. For hasTag, whichever of hasTag or
            // hasComponents exists is used, and if neither exists the NoSuchMethodException
            // reaches the outer catch.
            try { getMaxStackSize = stackCls.getMethod("getMaxStackSize"); }
            catch (NoSuchMethodException ignored) {}
            // Try hasTag() first, fall back to hasComponents().
            try { hasTag = stackCls.getMethod("hasTag"); }
            catch (NoSuchMethodException e) { hasTag = stackCls.getMethod("hasComponents"); }

            // Entity.tickCount — used for the freshness filter.
            Class<?> entityCls = Class.forName("net.minecraft.world.entity.Entity");
            // Searches Entity and its superclasses; a null result here makes reflectionReady
            // false.
            tickCount = findField(entityCls, "tickCount");
            // setAccessible lets getInt read the field even when it is not public.
            if (tickCount != null) tickCount.setAccessible(true);

            reflectionReady = getItem != null && setItem != null && getCount != null
                    && setCount != null && isEmpty != null && getDescriptionId != null
                    && hasTag != null && tickCount != null;

        } catch (Throwable t) {
            // Any exception during resolution ends up here, leaving reflectionReady false.
            LOGGER.warning("[drop-merge] Reflection init failed: " + t.getMessage());
        }
    }

    /** Walk up the class hierarchy looking for a field by name. */
    private static Field findField(Class<?> cls, String name) {
        Class<?> c = cls;
        // Returns the first declared match while walking from cls up through its superclasses, or
        // null when no class in the chain declares the name.
        while (c != null) {
            try { return c.getDeclaredField(name); }
            catch (NoSuchFieldException ignored) {}
            c = c.getSuperclass();
        }
        return null;
    }
}
