/*
 * Merges dropped item stacks inside the mob-death drops event, comparing them pairwise before the
 * drops reach the world. A first pass grows each earlier stack with matching later ones up to the
 * max stack size and flags the drops fully absorbed. A second pass removes the flagged entities
 * from the event's own collection. The merge flag and the disabled-dimension list are both read on
 * enable.
 */
package dev.belrirex.performancex.forge.legacy.modules;

import dev.belrirex.performancex.forge.legacy.LegacyForgeAbstractModule;
import dev.belrirex.performancex.forge.legacy.LegacyForgeConfig;
import dev.belrirex.performancex.forge.legacy.LegacyForgeScheduler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Merges identical dropped stacks at death-time, before they touch the world.
 *
 * <p>Listens to {@link LivingDropsEvent} and consolidates the drop collection
 * in-place. Stacks match if they have the same item and the same tags, and are
 * combined up to the item's max stack size.
 */
public final class LegacyForgeDropMergeModule extends LegacyForgeAbstractModule {

    private boolean mergeOnMobDeath;
    private List<String> disabledWorlds;

    public LegacyForgeDropMergeModule(LegacyForgeScheduler s, LegacyForgeConfig c) { super(s, c); }

    @Override public String id()          { return "drop-merge"; }
    @Override public String displayName() { return "Drop Merge (Forge Legacy)"; }

    @Override protected void onEnable() {
        LegacyForgeConfig cfg = config.moduleConfig("drop-merge");
        mergeOnMobDeath  = cfg.getBoolean("merge_on_mob_death", true);
        disabledWorlds   = cfg.getStringList("disabled_worlds");
        MinecraftForge.EVENT_BUS.register(this);
    }

    @Override protected void onDisable() {
        MinecraftForge.EVENT_BUS.unregister(this);
    }

    @SubscribeEvent
    public void onLivingDrops(LivingDropsEvent event) {
        if (!mergeOnMobDeath) return;
        // Deaths on the client side are ignored.
        if (isLevelClientSide(entityGetLevel(event.getEntity()))) return;
        if (disabledWorlds.contains(getDimensionId(event.getEntity().level()))) return;
        mergeDrops(event.getDrops());
    }

    private static void mergeDrops(Collection<ItemEntity> drops) {
        // Zero or one drop has nothing to merge with.
        if (drops.size() <= 1) return;
        // Convert to a list so we can address by index while consolidating.
        List<ItemEntity> list = new ArrayList<>(drops);
        // Runs parallel to the list, and true marks a drop whose whole count went into an earlier
        // stack.
        boolean[] removed = new boolean[list.size()];

        for (int i = 0; i < list.size(); i++) {
            if (removed[i]) continue;
            ItemEntity a = list.get(i);
            ItemStack sa = itemEntityGetItem(a);
            // Empty stacks are neither merged into nor absorbed.
            if (stackIsEmpty(sa)) continue;
            for (int j = i + 1; j < list.size(); j++) {
                if (removed[j]) continue;
                ItemEntity b = list.get(j);
                ItemStack sb = itemEntityGetItem(b);
                if (stackIsEmpty(sb)) continue;
                if (!stackIsSameItemSameTags(sa, sb)) continue;
                int max      = stackGetMaxStackSize(sa);
                int combined = stackGetCount(sa) + stackGetCount(sb);
                // Example with max 64: stacks of 10 and 20 give 30 and the second is flagged,
                // while 40 and 40 give 64 and 16 and both stay.
                if (combined <= max) {
                    stackSetCount(sa, combined);
                    itemEntitySetItem(a, sa);
                    removed[j] = true;
                } else {
                    stackSetCount(sa, max);
                    itemEntitySetItem(a, sa);
                    stackSetCount(sb, combined - max);
                    itemEntitySetItem(b, sb);
                }
                // A full stack can take nothing more, so the inner loop stops.
                if (stackGetCount(sa) >= max) break;
            }
        }

        // Remove the consumed duplicates from the live collection.
        Iterator<ItemEntity> it = drops.iterator();
        // The copy was built in this same iteration order, so the flags line up with the entries
        // as long as the collection does not change between the passes.
        int idx = 0;
        while (it.hasNext()) {
            it.next();
            // Needs the drops collection's iterator to support remove.
            if (removed[idx++]) it.remove();
        }
    }
}
