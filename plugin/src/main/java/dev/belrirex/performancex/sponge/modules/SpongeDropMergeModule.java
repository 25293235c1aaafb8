package dev.belrirex.performancex.sponge.modules;

import dev.belrirex.performancex.sponge.SpongeAbstractModule;
import dev.belrirex.performancex.sponge.SpongeConfig;
import dev.belrirex.performancex.sponge.SpongeScheduler;

import java.util.ArrayList;
import java.util.List;

import org.spongepowered.api.block.BlockSnapshot;
import org.spongepowered.api.data.Keys;
import org.spongepowered.api.entity.Entity;
import org.spongepowered.api.entity.Item;
import org.spongepowered.api.event.Listener;
import org.spongepowered.api.event.Order;
import org.spongepowered.api.event.item.inventory.DropItemEvent;
import org.spongepowered.api.item.ItemType;
import org.spongepowered.api.item.inventory.ItemStack;
import org.spongepowered.api.item.inventory.ItemStackSnapshot;

/**
 * {@code sponge:drop-merge} - Merges item entities of the same type from a
 * single drop into fewer stacks to reduce entity count. Runs at
 * {@link Order#LAST} on {@link DropItemEvent.Destruct} so it operates after
 * other listeners.
 */
public final class SpongeDropMergeModule extends SpongeAbstractModule {

    private boolean mergeOnEntityDeath;
    private boolean mergeOnBlockBreak;
    private List<String> disabledWorlds;

    public SpongeDropMergeModule(SpongeScheduler scheduler, SpongeConfig config) {
        super(scheduler, config);
    }

    @Override public String id() { return "drop-merge"; }
    @Override public String displayName() { return "Drop Merge (Sponge)"; }

    @Override
    protected void onEnable() {
        SpongeConfig cfg = moduleConfig();
        this.mergeOnEntityDeath = cfg.getBoolean("merge_on_entity_death", true);
        this.mergeOnBlockBreak = cfg.getBoolean("merge_on_block_break", true);
        this.disabledWorlds = cfg.getStringList("disabled_worlds");
        registerListeners(this);
    }

    @Override
    protected void onDisable() {
        unregisterListeners(this);
    }

    @Listener(order = Order.LAST)
    public void onDropDestruct(DropItemEvent.Destruct event) {
        if (!isEnabled()) return;
        // A broken block's snapshot in the cause marks a block-break drop; any other is an
        // entity-death drop.
        boolean blockBreak = event.cause().containsType(BlockSnapshot.class);
        if (!(blockBreak ? mergeOnBlockBreak : mergeOnEntityDeath)) return;
        List<Entity> entities = new ArrayList<>(event.entities());
        // With zero or one entity there is nothing to merge with.
        if (entities.size() <= 1) return;
        if (disabledWorlds.contains(entities.get(0).serverLocation().worldKey().asString())) return;
        mergeDropEntities(entities);
        // entities() is read-only; the absorbed items leave the event through filterEntities.
        event.filterEntities(entities::contains);
    }

    private void mergeDropEntities(List<Entity> entities) {
        // Collect only item drops.
        List<Item> items = new ArrayList<>();
        for (Entity e : entities) {
            if (e instanceof Item) items.add((Item) e);
        }
        if (items.size() <= 1) return;

        // Track which entities were fully absorbed so they are skipped.
        boolean[] removed = new boolean[items.size()];

        // Greedy pass in list order: each item pulls from later items of the same type until it is
        // full. With a max of 64 and quantities 40, 30, 10, the first takes 24 (leaving 6), then
        // the second takes the 10, giving 64, 16.
        for (int i = 0; i < items.size(); i++) {
            if (removed[i]) continue;
            Item target = items.get(i);
            ItemStackSnapshot targetSnap = target.get(Keys.ITEM_STACK_SNAPSHOT).orElse(null);
            if (targetSnap == null || targetSnap.isEmpty()) continue;
            ItemType targetType = targetSnap.type();
            int targetQty = targetSnap.quantity();
            // The stack limit comes from a fresh stack of the snapshot, not from the entity.
            int maxStack = targetSnap.createStack().maxStackQuantity();
            int space = maxStack - targetQty;
            if (space <= 0) continue;

            for (int j = i + 1; j < items.size() && space > 0; j++) {
                if (removed[j]) continue;
                Item source = items.get(j);
                ItemStackSnapshot sourceSnap = source.get(Keys.ITEM_STACK_SNAPSHOT).orElse(null);
                if (sourceSnap == null || sourceSnap.isEmpty()) continue;
                // The item type and data are compared; the quantity is not.
                if (!sourceSnap.type().equals(targetType)
                        || !SpongeItemMergeModule.sameData(targetSnap, sourceSnap)) continue;
                int sourceQty = sourceSnap.quantity();
                int take = Math.min(space, sourceQty);
                if (take <= 0) continue;

                // Grow target stack
                ItemStack targetStack = targetSnap.createStack();
                targetStack.setQuantity(targetQty + take);
                target.offer(Keys.ITEM_STACK_SNAPSHOT, targetStack.createSnapshot());
                targetQty += take;
                space -= take;
                // Re-read so the next createStack starts from the stored quantity. Keeps the local
                // snapshot if the key is absent.
                targetSnap = target.get(Keys.ITEM_STACK_SNAPSHOT).orElse(targetSnap);

                int remaining = sourceQty - take;
                if (remaining <= 0) {
                    removed[j] = true;
                    // Fully absorbed, so it is taken out of the list and, through it, out of
                    // this drop.
                    entities.remove(source);
                } else {
                    // A partial take writes the reduced quantity back to the source.
                    ItemStack sourceStack = sourceSnap.createStack();
                    sourceStack.setQuantity(remaining);
                    source.offer(Keys.ITEM_STACK_SNAPSHOT, sourceStack.createSnapshot());
                }
            }
        }
    }
}
