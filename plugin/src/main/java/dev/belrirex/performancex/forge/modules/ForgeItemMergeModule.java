/*
 * Merges nearby dropped item stacks of the same item on a repeating global task. Each sweep visits
 * every level not listed in disabled_worlds, gathers the live item entities, buckets them by
 * registry key, and merges pairs within each bucket. Count moves from a later entity in the bucket
 * into an earlier one, capped by both max_stack_size and the stack's own maximum. A source is
 * discarded once it is empty. onEnable starts the task and onDisable cancels it.
 */
package dev.belrirex.performancex.forge.modules;

import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.forge.ForgeAbstractModule;
import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.ForgeScheduler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * Periodically scans for dropped {@link ItemEntity} objects and merges those
 * of the same item type that are close to each other.
 *
 * <p>Runs at {@code interval_ticks} (default 40 t = 2 s).  Merging prevents
 * stacks of the same item from littering the world as separate entities.</p>
 *
 * <p>{@code max_stack_size} controls the largest combined count that may result
 * from a merge.  Items whose stacks are already at {@code max_stack_size} are
 * skipped.</p>
 */
public final class ForgeItemMergeModule extends ForgeAbstractModule {

    // ── Config ─────────────────────────────────────────────────────────────────

    private int          intervalTicks;
    /**
     * Distance is measured horizontally only; the Y coordinate is never compared.
     */
    private double       mergeRadius;
    private int          maxStackSize;
    private List<String> disabledWorlds;

    // ── State ──────────────────────────────────────────────────────────────────

    private TaskHandle mergeTask = TaskHandle.NOOP;

    public ForgeItemMergeModule(ForgeScheduler scheduler, ForgeConfig config) {
        super(scheduler, config);
    }

    @Override public String id()          { return "item-merge"; }
    @Override public String displayName() { return "Item Merge (Forge)"; }

    // ── Lifecycle ──────────────────────────────────────────────────────────────

    @Override
    protected void onEnable() {
        ForgeConfig cfg = config.moduleConfig(id());
        intervalTicks  = cfg.getInt("interval_ticks", 40);
        mergeRadius    = cfg.getDouble("merge_radius", 3.0);
        maxStackSize   = cfg.getInt("max_stack_size", 64);
        disabledWorlds = cfg.getStringList("disabled_worlds");

        mergeTask = scheduler.repeatGlobal(intervalTicks, intervalTicks, this::sweep);
    }

    @Override
    protected void onDisable() {
        mergeTask.cancel();
        mergeTask = TaskHandle.NOOP;
    }

    // ── Sweep ──────────────────────────────────────────────────────────────────

    private void sweep() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;

        for (ServerLevel level : server.getAllLevels()) {
            if (disabledWorlds.contains(level.dimension().location().toString())) continue;
            mergeInLevel(level);
        }
    }

    private void mergeInLevel(ServerLevel level) {
        // Collect all live item entities
        List<ItemEntity> items = new ArrayList<>();
        for (Entity e : level.getAllEntities()) {
            // Entities already removed are left out so they are never merged into or from.
            if (e instanceof ItemEntity && !e.isRemoved()) {
                items.add((ItemEntity) e);
            }
        }

        // Group by item key for O(n^2)-within-group merging
        // Key: item registry name
        Map<String, List<ItemEntity>> byType = new HashMap<>();
        for (ItemEntity ie : items) {
            // Empty stacks have no count to give or take, so they are left out of every bucket.
            if (ie.getItem().isEmpty()) continue;
            // The registry key only narrows the candidates; mergeGroup still requires matching
            // components before moving any count.
            String key = BuiltInRegistries.ITEM.getKey(ie.getItem().getItem()).toString();
            byType.computeIfAbsent(key, k -> new ArrayList<>()).add(ie);
        }

        // Squared once per level so the inner loop compares squared distances; the default 3.0
        // gives 9.0.
        double radiusSq = mergeRadius * mergeRadius;

        for (List<ItemEntity> group : byType.values()) {
            mergeGroup(group, radiusSq);
        }
    }

    private void mergeGroup(List<ItemEntity> group, double radiusSq) {
        for (int i = 0; i < group.size(); i++) {
            ItemEntity target = group.get(i);
            // A target may have been emptied or discarded as a source on an earlier pass, so it is
            // skipped.
            if (target.isRemoved() || target.getItem().isEmpty()) continue;

            // Only later entities act as sources, so each pair is tried once and counts flow
            // toward the lower index.
            for (int j = i + 1; j < group.size(); j++) {
                ItemEntity source = group.get(j);
                if (source.isRemoved() || source.getItem().isEmpty()) continue;

                double dx = target.getX() - source.getX();
                double dz = target.getZ() - source.getZ();
                if (dx * dx + dz * dz > radiusSq) continue; // too far

                ItemStack ts = target.getItem();
                ItemStack ss = source.getItem();
                if (!ItemStack.isSameItemSameComponents(ts, ss)) continue;

                // Example: a target of 60 with max_stack_size 64 and an item maximum of 64 leaves
                // space 4; a source of 10 gives 4, leaving the target at 64 and the source at 6.
                int space = Math.min(maxStackSize, ts.getMaxStackSize()) - ts.getCount();
                if (space <= 0) continue;

                int take = Math.min(space, ss.getCount());
                ts.grow(take);
                ss.shrink(take);

                // Writes the changed stacks back to both entities after the counts are adjusted.
                target.setItem(ts);
                // An emptied source is discarded, and later passes see isRemoved and skip it.
                if (ss.isEmpty()) {
                    source.discard();
                } else {
                    source.setItem(ss);
                }
            }
        }
    }
}
