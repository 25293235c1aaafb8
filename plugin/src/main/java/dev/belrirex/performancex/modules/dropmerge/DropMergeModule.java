/*
 * Merges item drops created by a mob death or block break into nearby older item stacks of the
 * same kind. Each event, unless it is disabled by config or happens in a listed world, schedules
 * one pass at the event location one tick later. That pass splits the item entities around it into
 * fresh drops (at most 2 ticks lived) and older items, skipping items stacked by WildStacker when
 * that integration is enabled. Each fresh drop is then folded into the first similar older stack
 * within the spherical radius, up to the stack's maximum size. reload rereads the radius, the two
 * toggles and the lowercased list of disabled worlds.
 */
package dev.belrirex.performancex.modules.dropmerge;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.module.AbstractModule;
import dev.belrirex.performancex.integrations.WildStackerIntegration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.ItemStack;

public final class DropMergeModule extends AbstractModule implements Listener {

    public static final String ID = "drop-merge";

    private double mergeRadius = 3.0;
    private boolean mergeOnMobDeath = true;
    private boolean mergeOnBlockBreak = true;
    private final Set<String> disabledWorlds = new HashSet<>();

    public DropMergeModule(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String displayName() {
        return "Drop Merge";
    }

    @Override
    protected void onEnable() throws Exception {
        readConfig();
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    @Override
    public void reload() {
        readConfig();
    }

    @Override
    protected void onDisable() throws Exception {
        HandlerList.unregisterAll(this);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onEntityDeath(EntityDeathEvent event) {
        if (!mergeOnMobDeath) {
            return;
        }
        final Location loc = event.getEntity().getLocation();
        // The world name is lowercased to match the lowercased entries that readConfig stores.
        if (disabledWorlds.contains(loc.getWorld().getName().toLowerCase())) {
            return;
        }
        // Waits one tick so that the items dropped by this event exist as entities when the merge
        // pass looks for them.
        plugin.scheduler().runLaterGlobal(1L, new Runnable() {
            @Override
            public void run() {
                mergeDropsAt(loc);
            }
        });
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        if (!mergeOnBlockBreak) {
            return;
        }
        final Location loc = event.getBlock().getLocation();
        if (disabledWorlds.contains(loc.getWorld().getName().toLowerCase())) {
            return;
        }
        plugin.scheduler().runLaterGlobal(1L, new Runnable() {
            @Override
            public void run() {
                mergeDropsAt(loc);
            }
        });
    }

    private void mergeDropsAt(Location loc) {
        // The location may outlive its world between the event and the delayed pass.
        if (loc.getWorld() == null) {
            return;
        }
        double radiusSq = mergeRadius * mergeRadius;
        WildStackerIntegration ws = wildStacker();

        // This is a box query with half-extents of mergeRadius; the spherical limit is applied
        // later, and only to the existing items.
        Collection<Entity> nearby = loc.getWorld().getNearbyEntities(loc, mergeRadius, mergeRadius, mergeRadius);
        List<Item> newDrops = new ArrayList<>();
        List<Item> existingItems = new ArrayList<>();

        for (Entity e : nearby) {
            if (!(e instanceof Item) || e.isDead()) {
                continue;
            }
            if (ws != null && ws.isStackedItem((Item) e)) {
                continue;
            }
            // Items that appeared within the last couple of ticks are the fresh drops
            if (e.getTicksLived() <= 2) {
                newDrops.add((Item) e);
            } else {
                existingItems.add((Item) e);
            }
        }

        if (newDrops.isEmpty()) {
            return;
        }

        for (Item newDrop : newDrops) {
            if (newDrop.isDead()) {
                continue;
            }
            ItemStack newStack = newDrop.getItemStack();
            if (newStack == null) {
                continue;
            }

            for (Item existing : existingItems) {
                if (existing.isDead()) {
                    continue;
                }
                // Trims box corners: with radius 3, an item offset by (3, 3, 0) has distance
                // squared 18, which is above 9, so it is skipped.
                if (existing.getLocation().distanceSquared(loc) > radiusSq) {
                    continue;
                }
                ItemStack exStack = existing.getItemStack();
                if (exStack == null || !exStack.isSimilar(newStack)) {
                    continue;
                }

                int maxSize = exStack.getMaxStackSize();
                int combined = exStack.getAmount() + newStack.getAmount();
                // Overflow case: existing 50 plus new 20 with a max of 64 fills existing to 64 and
                // leaves 6 on the new drop. The loop then breaks, so the remainder is not offered
                // to other stacks.
                if (combined > maxSize) {
                    int remainder = combined - maxSize;
                    exStack.setAmount(maxSize);
                    existing.setItemStack(exStack);
                    newStack.setAmount(remainder);
                    newDrop.setItemStack(newStack);
                    break;
                }
                // Fits case: existing 10 plus new 20 becomes 30, and the emptied new drop entity
                // is removed.
                exStack.setAmount(combined);
                existing.setItemStack(exStack);
                newDrop.remove();
                break;
            }
        }
    }

    /**
     * Returns null unless the registered "wildstacker" object is a WildStackerIntegration and is
     * enabled; a null result makes the merge pass skip the stacked-item check.
     */
    private WildStackerIntegration wildStacker() {
        Object o = plugin.integrationManager().get("wildstacker");
        return (o instanceof WildStackerIntegration && ((WildStackerIntegration) o).isEnabled())
                ? (WildStackerIntegration) o
                : null;
    }

    private void readConfig() {
        FileConfiguration cfg = plugin.configManager().getModuleConfig(ID);
        ConfigValidator v = new ConfigValidator(plugin.getLogger(), ID);
        mergeRadius = v.positiveDouble("merge_radius", cfg.getDouble("merge_radius", 3.0), 3.0);
        mergeOnMobDeath = cfg.getBoolean("merge_on_mob_death", true);
        mergeOnBlockBreak = cfg.getBoolean("merge_on_block_break", true);

        // Clearing first means that on reload, worlds removed from the config are no longer
        // excluded.
        disabledWorlds.clear();
        List<String> worlds = cfg.getStringList("disabled_worlds");
        for (String w : worlds) {
            if (w != null) {
                disabledWorlds.add(w.toLowerCase());
            }
        }
    }
}
