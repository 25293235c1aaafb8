/*
 * Every interval_ticks, groups each enabled world's Item entities by the ItemType of their stack.
 * Within each group, it moves quantity from later items into earlier ones that lie within
 * merge_radius horizontally and hold equal item data. A target fills up to the smaller of
 * max_stack_size and the type's own maximum. A source that gives away its whole quantity is
 * removed; otherwise it keeps the remainder. Quantities are read and written through
 * Keys.ITEM_STACK_SNAPSHOT on the entities.
 */
package dev.belrirex.performancex.sponge.modules;

import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.sponge.SpongeAbstractModule;
import dev.belrirex.performancex.sponge.SpongeConfig;
import dev.belrirex.performancex.sponge.SpongeScheduler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.spongepowered.api.Sponge;
import org.spongepowered.api.data.Keys;
import org.spongepowered.api.entity.Entity;
import org.spongepowered.api.entity.Item;
import org.spongepowered.api.item.ItemType;
import org.spongepowered.api.item.inventory.ItemStack;
import org.spongepowered.api.item.inventory.ItemStackSnapshot;
import org.spongepowered.api.world.server.ServerWorld;
import org.spongepowered.math.vector.Vector3d;

/**
 * Merges nearby Item entities that share the same ItemType into up to maxStackSize.
 * Uses the Sponge ItemStack data API (org.spongepowered.api.item.inventory.ItemStack).
 */
public final class SpongeItemMergeModule extends SpongeAbstractModule {

    private TaskHandle mergeTask = TaskHandle.NOOP;

    /**
     * maxStackSize can only lower the per-type maximum, never raise it.
     */
    private int    intervalTicks, maxStackSize;
    private double mergeRadius;
    private List<String> disabledWorlds;

    public SpongeItemMergeModule(SpongeScheduler scheduler, SpongeConfig config) {
        super(scheduler, config);
    }

    @Override public String id()          { return "item-merge"; }
    @Override public String displayName() { return "Item Merge (Sponge)"; }

    @Override
    protected void onEnable() {
        SpongeConfig cfg = moduleConfig();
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

    private void sweep() {
        for (ServerWorld world : Sponge.server().worldManager().worlds()) {
            if (disabledWorlds.contains(world.key().asString())) continue;
            mergeInWorld(world);
        }
    }

    private void mergeInWorld(ServerWorld world) {
        // Group items by ItemType
        Map<ItemType, List<Item>> byType = new HashMap<>();
        // Items are grouped by ItemType; within a group only stacks with equal data are merged.
        for (Entity e : world.entities()) {
            if (!(e instanceof Item)) continue;
            // Use the type from the item stack snapshot
            ItemStackSnapshot snap = e.get(Keys.ITEM_STACK_SNAPSHOT).orElse(null);
            // Items without a readable, non-empty stack are left out of every group.
            if (snap == null || snap.isEmpty()) continue;
            byType.computeIfAbsent(snap.type(), k -> new ArrayList<>())
                  .add((Item) e);
        }

        // Squared once for all groups so distance checks need no square root.
        double radiusSq = mergeRadius * mergeRadius;

        for (List<Item> group : byType.values()) {
            mergeGroup(group, radiusSq);
        }
    }

    private void mergeGroup(List<Item> group, double radiusSq) {
        // Each item in turn is a target that absorbs from items after it in the list; an item
        // already removed as an emptied source is skipped.
        for (int i = 0; i < group.size(); i++) {
            Item target = group.get(i);
            if (!target.isLoaded() || target.isRemoved()) continue;

            ItemStackSnapshot targetSnap = target.get(Keys.ITEM_STACK_SNAPSHOT).orElse(null);
            if (targetSnap == null || targetSnap.isEmpty()) continue;

            int targetQty = targetSnap.quantity();
            // Example: with maxStackSize 64 and a type maximum of 16, a target holding 10 has
            // space 6.
            int space = Math.min(maxStackSize, targetSnap.type().maxStackQuantity()) - targetQty;
            if (space <= 0) continue;

            Vector3d tPos = target.serverLocation().position();

            // Stops scanning once the target is full.
            for (int j = i + 1; j < group.size() && space > 0; j++) {
                Item source = group.get(j);
                if (!source.isLoaded() || source.isRemoved() || source == target) continue;

                Vector3d sPos = source.serverLocation().position();
                // Only x and z are compared, so items at different heights still merge.
                double dx = tPos.x() - sPos.x(), dz = tPos.z() - sPos.z();
                if (dx * dx + dz * dz > radiusSq) continue;

                ItemStackSnapshot sourceSnap = source.get(Keys.ITEM_STACK_SNAPSHOT).orElse(null);
                if (sourceSnap == null || sourceSnap.isEmpty()) continue;
                if (!sameData(targetSnap, sourceSnap)) continue;
                int sourceQty = sourceSnap.quantity();

                // Example: space 24 and a source of 30 give take 24, leaving the target at 64 and
                // the source at 6.
                int take = Math.min(space, sourceQty);
                if (take <= 0) continue;

                // Update target
                ItemStack targetStack = targetSnap.createStack();
                targetStack.setQuantity(targetQty + take);
                target.offer(Keys.ITEM_STACK_SNAPSHOT, targetStack.createSnapshot());
                targetQty += take;
                space     -= take;
                // Re-read so the next source is compared against, and built from, the target's
                // updated stack; the old snapshot is kept if the read fails.
                targetSnap = target.get(Keys.ITEM_STACK_SNAPSHOT).orElse(targetSnap);

                // Update or remove source
                int remainder = sourceQty - take;
                if (remainder <= 0) {
                    source.remove();
                } else {
                    ItemStack sourceStack = sourceSnap.createStack();
                    sourceStack.setQuantity(remainder);
                    source.offer(Keys.ITEM_STACK_SNAPSHOT, sourceStack.createSnapshot());
                }
            }
        }
    }

    /** Whether two stacks hold the same item with the same data, whatever their quantities. */
    static boolean sameData(ItemStackSnapshot a, ItemStackSnapshot b) {
        // Copies of both stacks are set to quantity 1, so equalTo compares type and data but not
        // counts.
        ItemStack x = a.createStack();
        x.setQuantity(1);
        ItemStack y = b.createStack();
        y.setQuantity(1);
        return x.equalTo(y);
    }
}
