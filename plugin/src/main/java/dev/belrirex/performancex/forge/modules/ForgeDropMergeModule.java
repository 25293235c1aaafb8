package dev.belrirex.performancex.forge.modules;

import dev.belrirex.performancex.forge.ForgeAbstractModule;
import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.ForgeScheduler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.level.BlockDropsEvent;

/**
 * Merges identical item stacks among the drops of a single mob death or block break.
 *
 * <h3>Implementation notes</h3>
 * We subscribe to two events:
 * <ul>
 *   <li>{@link LivingDropsEvent} — fired when a mob dies and drops are registered.</li>
 *   <li>{@link BlockDropsEvent} — fired when a block breaks and drops are registered.</li>
 * </ul>
 *
 * Both events provide a mutable {@code Collection<ItemEntity>} so we can iterate and merge.
 */
public final class ForgeDropMergeModule extends ForgeAbstractModule {

    private boolean mergeOnMobDeath;
    private boolean mergeOnBlockBreak;
    private List<String> disabledWorlds;
    private DropMergeHandler handler;

    public ForgeDropMergeModule(ForgeScheduler scheduler, ForgeConfig config) {
        super(scheduler, config);
    }

    @Override public String id()          { return "drop-merge"; }
    @Override public String displayName() { return "Drop Merge (Forge)"; }

    @Override
    protected void onEnable() {
        ForgeConfig cfg = config.moduleConfig("drop-merge");
        mergeOnMobDeath   = cfg.getBoolean("merge_on_mob_death", true);
        mergeOnBlockBreak = cfg.getBoolean("merge_on_block_break", true);
        disabledWorlds    = cfg.getStringList("disabled_worlds");

        handler = new DropMergeHandler();
        // The same instance is kept so onDisable can unregister exactly what was registered.
        NeoForge.EVENT_BUS.register(handler);
    }

    @Override
    protected void onDisable() {
        if (handler != null) {
            NeoForge.EVENT_BUS.unregister(handler);
            handler = null;
        }
    }

    // ---- Merge logic ----

    private static void mergeDrops(Collection<ItemEntity> drops) {
        // Zero or one drop leaves nothing to merge.
        if (drops.size() <= 1) return;

        // Indices here and in removed[] follow the drops iteration order, so the removal walk
        // below relies on the collection not being reordered in between.
        List<ItemEntity> list = new ArrayList<>(drops);
        boolean[] removed = new boolean[list.size()];

        for (int i = 0; i < list.size(); i++) {
            if (removed[i]) continue;
            ItemEntity a = list.get(i);
            ItemStack sa = a.getItem();
            // An empty stack cannot absorb anything, so it is never a merge target.
            if (sa.isEmpty()) continue;

            for (int j = i + 1; j < list.size(); j++) {
                if (removed[j]) continue;
                ItemEntity b = list.get(j);
                ItemStack sb = b.getItem();
                if (sb.isEmpty()) continue;

                // Both item and components must match; matching counts or items alone are not
                // enough.
                if (ItemStack.isSameItemSameComponents(sa, sb)) {
                    int max  = sa.getMaxStackSize();
                    int total = sa.getCount() + sb.getCount();
                    // Example with a max of 64: 40 + 20 = 60 fits, so b is absorbed; 40 + 30 = 70
                    // leaves a at 64 and b at 6, and b stays.
                    if (total <= max) {
                        sa.setCount(total);
                        a.setItem(sa);
                        removed[j] = true;
                    } else {
                        sa.setCount(max);
                        a.setItem(sa);
                        sb.setCount(total - max);
                        b.setItem(sb);
                    }
                    // A full stack cannot take more, so the scan for this a stops early.
                    if (sa.getCount() >= max) break;
                }
            }
        }

        // Remove absorbed entities.
        Iterator<ItemEntity> it = drops.iterator();
        // idx counts in the same order as the list copy, so removed[idx] points at the matching
        // entity.
        int idx = 0;
        while (it.hasNext()) {
            it.next();
            if (removed[idx++]) it.remove();
        }
    }

    // ---- Event handler ----

    private final class DropMergeHandler {

        /**
         * Fired when a living entity dies and its drops are determined.
         */
        @SubscribeEvent(priority = EventPriority.LOW)
        @SuppressWarnings("unused")
        public void onLivingDrops(LivingDropsEvent event) {
            if (!mergeOnMobDeath)                          return;
            // Merging happens only on the server side.
            if (event.getEntity().level().isClientSide())  return;
            if (disabledWorlds.contains(event.getEntity().level().dimension().location().toString()))
                return;
            mergeDrops(event.getDrops());
        }

        /**
         * Fired when a block breaks and its drops are about to be spawned.
         * {@link BlockDropsEvent#getDrops()} is the collection of {@link ItemEntity}
         * entries that will be spawned, so the merged entities are what actually spawn.
         */
        @SubscribeEvent(priority = EventPriority.LOW)
        @SuppressWarnings("unused")
        public void onBlockDrops(BlockDropsEvent event) {
            if (!mergeOnBlockBreak) return;
            if (disabledWorlds.contains(event.getLevel().dimension().location().toString()))
                return;
            mergeDrops(event.getDrops());
        }
    }
}
