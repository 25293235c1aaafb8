package dev.belrirex.performancex.modules.itemmerge;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.module.AbstractModule;
import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.modules.itemdespawn.ItemDespawnModule;
import dev.belrirex.performancex.modules.itemmerge.commands.MergeSubcommand;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

/**
 * Module {@code item-merge}: periodically sweeps loaded worlds for ground
 * {@link Item} entities and merges stacks that are close together into a
 * single larger stack, notifying the item-despawn module about the merges.
 * <p>
 * The sweep runs as a repeating global task, and all Item state
 * modifications are done in {@code runAtEntity} callbacks.
 * </p>
 *
 * @see AbstractModule
 */
public final class ItemMergeModule extends AbstractModule {

    /** Stable id for this module (matches {@code modules/item-merge.yml} key). */
    public static final String ID = "item-merge";

    /** Active sweep task handle; {@code null} until sweep is first scheduled. */
    private TaskHandle sweepTask;

    /** Configured merge radius (blocks). Default {@code 8.0}. */
    private double mergeRadius = 8.0D;

    /** Configured hard cap on items per ItemStack. Default {@code 64}. */
    private int maxStackSize = 64;

    /** Configured sweep interval in server ticks. Default {@code 200} (10 s). */
    private long sweepIntervalTicks = 200L;

    /** World names (lowercase) where merge is disabled. */
    private final Set<String> disabledWorlds = new HashSet<String>();

    /** Material names (uppercase) excluded from merging. */
    private final Set<String> blacklistedMaterials = new HashSet<String>();

    /** Diagnostic: number of merges performed by the most recent sweep. */
    private volatile int lastMergeCount;

    /**
     * Constructs the module.
     *
     * @param plugin owning plugin (non-null)
     */
    public ItemMergeModule(PerformanceXPlugin plugin) {
        super(plugin);
    }

    /** @return stable module id {@code "item-merge"} */
    @Override
    public String id() {
        return ID;
    }

    /** @return human-readable label {@code "Item Merge"} */
    @Override
    public String displayName() {
        return "Item Merge";
    }

    @Override
    protected void onEnable() throws Exception {
        // Config is read before scheduling so the first task uses the configured interval, not the
        // field default.
        readConfig();

        // Initial delay equals the period, so the first sweep runs one full interval after enable,
        // not immediately.
        sweepTask = plugin.scheduler().repeatGlobal(
                sweepIntervalTicks,
                sweepIntervalTicks,
                new Runnable() {
                    @Override
                    public void run() {
                        sweep();
                    }
                });

        // With no root command the module still sweeps; only the /px merge command is left out.
        if (plugin.rootCommand() != null) {
            plugin.rootCommand().register(new MergeSubcommand(plugin));
        }
    }

    @Override
    public void reload() {
        // The old task is cancelled before a new one starts, so two sweeps never run side by side.
        // The command is not registered again here.
        if (sweepTask != null) {
            sweepTask.cancel();
        }
        readConfig();
        sweepTask = plugin.scheduler().repeatGlobal(
                sweepIntervalTicks,
                sweepIntervalTicks,
                new Runnable() {
                    @Override
                    public void run() {
                        sweep();
                    }
                });
    }

    @Override
    protected void onDisable() throws Exception {
        // Unregister errors are swallowed so the sweep task below is still cancelled.
        try {
            if (plugin.rootCommand() != null) {
                plugin.rootCommand().unregister("merge");
            }
        } catch (Throwable t) {
            // Best-effort.
        }
        if (sweepTask != null) {
            sweepTask.cancel();
            sweepTask = null;
        }
    }

    /**
     * @return number of merges performed by the most recent sweep (exposed
     *         for diagnostics / {@code /px merge info})
     */
    public int lastMergeCount() {
        return lastMergeCount;
    }

    // === Merge algorithm ===

    /** Iterates every loaded world once, attempting merges in each. */
    private void sweep() {
        int merged = 0;
        for (World world : Bukkit.getWorlds()) {
            // Matched in lowercase because readConfig stores world names lowercased.
            if (disabledWorlds.contains(world.getName().toLowerCase())) {
                continue;
            }
            merged += mergeWorld(world);
        }
        // Written once per sweep, after all worlds. The field is volatile so the command side
        // reads the latest total.
        lastMergeCount = merged;
    }

    /**
     * Collects Item entities in the loaded chunks of {@code world} and
     * merges nearby similar stacks. The item-despawn module is notified of
     * each merge, and entity changes are scheduled per entity.
     *
     * @param world world to merge (non-null)
     * @return number of merges performed
     */
    private int mergeWorld(World world) {
        // Gather valid, non-empty, non-blacklisted items from loaded chunks.
        List<Item> items = new ArrayList<Item>();
        // Only loaded chunks are scanned. If a chunk throws, items already gathered from it stay
        // in the list.
        for (Chunk chunk : world.getLoadedChunks()) {
            try {
                for (Entity e : chunk.getEntities()) {
                    if (!(e instanceof Item) || !e.isValid()) {
                        continue;
                    }
                    Item item = (Item) e;
                    if (item.getItemStack().getAmount() <= 0) {
                        continue;
                    }
                    if (blacklistedMaterials.contains(item.getItemStack().getType().name())) {
                        continue;
                    }
                    items.add(item);
                }
            } catch (Throwable t) {
                // Skip the chunk on any error.
            }
        }
        // With fewer than two items nothing can merge.
        if (items.size() < 2) {
            return 0;
        }

        // Bucket by material — only same-material stacks merge.
        Map<String, List<Item>> byType = new HashMap<String, List<Item>>();
        for (Item item : items) {
            String key = item.getItemStack().getType().name();
            List<Item> list = byType.get(key);
            if (list == null) {
                list = new ArrayList<Item>();
                byType.put(key, list);
            }
            list.add(item);
        }

        int merged = 0;
        // Squared distances avoid a square root: radius 8 gives 64.
        double radiusSq = mergeRadius * mergeRadius;

        for (List<Item> typeGroup : byType.values()) {
            if (typeGroup.size() < 2) {
                continue;
            }
            // Cluster scan — O(n²) within the same material only.
            Set<Integer> consumed = new HashSet<Integer>();
            // Indexes absorbed in this material group are never reused as primary or candidate.
            // All entity changes are deferred, so the stacks read here still hold their amounts
            // from the start of the sweep.
            for (int i = 0; i < typeGroup.size(); i++) {
                if (consumed.contains(i)) {
                    continue;
                }
                Item primary = typeGroup.get(i);
                if (!primary.isValid()) {
                    continue;
                }
                ItemStack primaryStack = primary.getItemStack();
                int currentAmount = primaryStack.getAmount();
                // The cap is the smaller of the config value and the material's own limit: config
                // 64 with a 16-stack material gives 16.
                int maxForType = Math.min(maxStackSize, primaryStack.getMaxStackSize());
                if (currentAmount >= maxForType) {
                    continue;
                }
                for (int j = i + 1; j < typeGroup.size(); j++) {
                    if (consumed.contains(j)) {
                        continue;
                    }
                    Item candidate = typeGroup.get(j);
                    if (!candidate.isValid()) {
                        continue;
                    }
                    try {
                        // Any failure reading locations skips the candidate instead of aborting
                        // the group.
                        if (primary.getLocation().distanceSquared(candidate.getLocation()) > radiusSq) {
                            continue;
                        }
                    } catch (Throwable t) {
                        continue;
                    }
                    ItemStack candidateStack = candidate.getItemStack();
                    // Same material is not enough. isSimilar also compares everything except the
                    // amount.
                    if (!primaryStack.isSimilar(candidateStack)) {
                        continue;
                    }
                    int candidateAmount = candidateStack.getAmount();
                    // Recomputed after each absorb because currentAmount grows.
                    int space = maxForType - currentAmount;
                    if (space <= 0) {
                        break;
                    }
                    // Example with cap 64, primary 50, candidate 20: space is 14, the primary ends
                    // at 64 and the candidate keeps 6. The primary is then full, so the scan
                    // stops.
                    if (candidateAmount > space) {
                        // Partial fill — top up primary, leave residual on candidate.
                        currentAmount = maxForType;
                        // Reset the item-despawn timer of the survivor.
                        notifyTimerReset(primary);
                        // Copies for capture by the anonymous task.
                        Item partial = candidate;
                        int remaining = candidateAmount - space;
                        // The change runs in the candidate's own entity task. Validity is checked
                        // again because the entity may be gone by then.
                        plugin.scheduler().runAtEntity(partial, new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (partial.isValid()) {
                                        ItemStack ps = partial.getItemStack();
                                        ps.setAmount(remaining);
                                        partial.setItemStack(ps);
                                    }
                                } catch (Throwable t) {
                                    // Best-effort.
                                }
                            }
                        });
                        // A partial fill counts as one merge.
                        consumed.add(j);
                        merged++;
                        break;
                    }
                    // Full absorb — consume candidate.
                    currentAmount += candidateAmount;
                    consumed.add(j);
                    merged++;
                    // Tell item-despawn about the merge before removal is scheduled.
                    notifyFullMerge(primary, candidate);
                    Item toRemove = candidate;
                    plugin.scheduler().runAtEntity(toRemove, new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (toRemove.isValid()) {
                                    toRemove.remove();
                                }
                            } catch (Throwable t) {
                                // Best-effort.
                            }
                        }
                    });
                }
                // primaryStack still holds the original amount, so the primary is written only if
                // something was absorbed. It is written once, with the total.
                if (currentAmount != primaryStack.getAmount()) {
                    Item target = primary;
                    int finalAmount = currentAmount;
                    plugin.scheduler().runAtEntity(target, new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (target.isValid()) {
                                    ItemStack ts = target.getItemStack();
                                    ts.setAmount(finalAmount);
                                    target.setItemStack(ts);
                                }
                            } catch (Throwable t) {
                                // Best-effort.
                            }
                        }
                    });
                }
            }
        }
        return merged;
    }

    /**
     * Notifies {@link ItemDespawnModule} that {@code survivor} has absorbed
     * another item.
     *
     * @param survivor surviving item entity (non-null)
     * @param absorbed consumed item entity (now scheduled for removal)
     */
    private void notifyFullMerge(Item survivor, Item absorbed) {
        // With no module manager, or no item-despawn module of the expected type, the notification
        // is silently dropped.
        if (plugin.moduleManager() == null) {
            return;
        }
        Object obj = plugin.moduleManager().all().get("item-despawn");
        if (!(obj instanceof ItemDespawnModule)) {
            return;
        }
        try {
            ((ItemDespawnModule) obj).onItemMerge(survivor, absorbed);
        } catch (Throwable t) {
            // Best-effort — merge module must continue even if despawn throws.
        }
    }

    /**
     * Resets {@link ItemDespawnModule}'s timer for {@code item} after a partial
     * fill.
     *
     * @param item item whose timer should restart (non-null)
     */
    private void notifyTimerReset(Item item) {
        // Same lookup and silent skip as notifyFullMerge.
        if (plugin.moduleManager() == null) {
            return;
        }
        Object obj = plugin.moduleManager().all().get("item-despawn");
        if (!(obj instanceof ItemDespawnModule)) {
            return;
        }
        try {
            ((ItemDespawnModule) obj).resetTimer(item);
        } catch (Throwable t) {
            // Best-effort.
        }
    }

    /** Reads {@code modules/item-merge.yml}. */
    private void readConfig() {
        FileConfiguration cfg = plugin.configManager().getModuleConfig(ID);
        ConfigValidator v = new ConfigValidator(plugin.getLogger(), ID);

        // Missing keys fall back to the same defaults as the field initialisers. Each value is
        // then checked by ConfigValidator under its key name.
        mergeRadius = v.positiveDouble("merge_radius", cfg.getDouble("merge_radius", 8.0D), 1.0D);
        maxStackSize = v.positiveInt("max_stack_size", cfg.getInt("max_stack_size", 64), 1);
        sweepIntervalTicks = v.positiveLong("sweep_interval_ticks", cfg.getLong("sweep_interval_ticks", 200L), 20L);

        // Cleared first so entries removed from the file stop applying after reload. Null entries
        // are skipped.
        disabledWorlds.clear();
        for (String w : cfg.getStringList("disabled_worlds")) {
            if (w != null) {
                // Lowercased to match the lowercase lookup in sweep.
                disabledWorlds.add(w.toLowerCase());
            }
        }
        blacklistedMaterials.clear();
        for (String m : cfg.getStringList("blacklisted_materials")) {
            if (m != null) {
                // Uppercased to match the Material names compared in mergeWorld.
                blacklistedMaterials.add(m.toUpperCase());
            }
        }
    }
}
