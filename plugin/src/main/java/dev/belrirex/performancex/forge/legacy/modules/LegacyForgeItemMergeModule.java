/*
 * Merges nearby dropped item stacks in each level at a fixed tick interval. Each sweep collects
 * the live item entities in a level, groups them by item registry name, and compares every pair
 * within a group. If a pair is close on the horizontal plane and the stacks match in item and
 * tags, count moves from the later stack into the earlier one up to a cap. A source stack that
 * ends up empty is discarded.
 */
package dev.belrirex.performancex.forge.legacy.modules;

import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.forge.legacy.LegacyForgeAbstractModule;
import dev.belrirex.performancex.forge.legacy.LegacyForgeConfig;
import dev.belrirex.performancex.forge.legacy.LegacyForgeScheduler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.ServerLifecycleHooks;

public final class LegacyForgeItemMergeModule extends LegacyForgeAbstractModule {

    private int intervalTicks;
    private double mergeRadius;
    /**
     * Applied together with each item's own maximum, so the lower of the two limits a merge.
     */
    private int maxStackSize;
    private List<String> disabledWorlds;

    private TaskHandle mergeTask = TaskHandle.NOOP;

    public LegacyForgeItemMergeModule(LegacyForgeScheduler scheduler, LegacyForgeConfig config) {
        super(scheduler, config);
    }

    @Override public String id() { return "item-merge"; }
    @Override public String displayName() { return "Item Merge (Forge Legacy)"; }

    @Override
    protected void onEnable() {
        LegacyForgeConfig cfg = config.moduleConfig("item-merge");
        intervalTicks = cfg.getInt("interval_ticks", 40);
        mergeRadius   = cfg.getDouble("merge_radius", 3.0);
        maxStackSize  = cfg.getInt("max_stack_size", 64);
        disabledWorlds = cfg.getStringList("disabled_worlds");
        // The first run and the period both use interval_ticks, 40 by default.
        mergeTask = scheduler.repeatGlobal(intervalTicks, intervalTicks, this::sweep);
    }

    @Override
    protected void onDisable() {
        mergeTask.cancel();
        mergeTask = TaskHandle.NOOP;
    }

    private void sweep() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;

        for (ServerLevel level : getAllLevels(server)) {
            if (disabledWorlds.contains(getDimensionId(level))) continue;
            mergeInLevel(level);
        }
    }

    private void mergeInLevel(ServerLevel level) {
        List<ItemEntity> items = new ArrayList<ItemEntity>();
        for (Entity e : getLevelEntities(level)) {
            if (e instanceof ItemEntity && !isEntityRemoved(e)) items.add((ItemEntity) e);
        }

        Map<String, List<ItemEntity>> byType = new HashMap<String, List<ItemEntity>>();
        for (ItemEntity ie : items) {
            if (stackIsEmpty(itemEntityGetItem(ie))) continue;
            // Grouping by registry name only narrows the candidates; tags are compared later for
            // each pair.
            String key = ForgeRegistries.ITEMS.getKey(stackGetItem(itemEntityGetItem(ie))).toString();
            byType.computeIfAbsent(key, k -> new ArrayList<ItemEntity>()).add(ie);
        }

        double radiusSq = mergeRadius * mergeRadius;
        for (List<ItemEntity> group : byType.values()) {
            mergeGroup(group, radiusSq);
        }
    }

    private void mergeGroup(List<ItemEntity> group, double radiusSq) {
        // Earlier entries act as targets and fill first; a target emptied or removed earlier in
        // this pass is skipped.
        for (int i = 0; i < group.size(); i++) {
            ItemEntity target = group.get(i);
            if (isEntityRemoved(target) || stackIsEmpty(itemEntityGetItem(target))) continue;
            for (int j = i + 1; j < group.size(); j++) {
                ItemEntity source = group.get(j);
                if (isEntityRemoved(source) || stackIsEmpty(itemEntityGetItem(source))) continue;

                double dx = getEntityX(target) - getEntityX(source);
                double dz = getEntityZ(target) - getEntityZ(source);
                // Height is ignored, so only X and Z are compared; with radius 3 the limit is 9,
                // so offsets of dx=2 and dz=2 (sum 8) still merge.
                if (dx * dx + dz * dz > radiusSq) continue;

                ItemStack ts = itemEntityGetItem(target);
                ItemStack ss = itemEntityGetItem(source);
                // Stacks whose item data differs are never merged.
                if (!stackIsSameItemSameTags(ts, ss)) continue;
                // Example: a target of 40 with both limits at 64 has space 24; a source of 30
                // gives 24, leaving 6 in the source and 64 in the target.
                int space = Math.min(maxStackSize, stackGetMaxStackSize(ts)) - stackGetCount(ts);
                // A full target skips all remaining sources, but the inner loop still runs to the
                // end of the group.
                if (space <= 0) continue;
                int take = Math.min(space, stackGetCount(ss));
                stackGrow(ts, take);
                stackShrink(ss, take);
                // Both stacks are written back through the entity setter after being changed in
                // place.
                itemEntitySetItem(target, ts);
                if (stackIsEmpty(ss)) {
                    discardEntity(source);
                } else {
                    itemEntitySetItem(source, ss);
                }
            }
        }
    }

}
