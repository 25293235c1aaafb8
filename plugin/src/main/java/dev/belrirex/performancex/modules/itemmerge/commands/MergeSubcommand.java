/*
 * Handles the admin "merge" subcommand: execute picks a handler from the first argument, ignoring
 * case, and prints help when none is given. The info, sweep and blacklist handlers read settings
 * from the item-merge module config with the same defaults the module uses, and they ask the live
 * module only for its status and last merge count. The stats handler counts ground items inside
 * one global task and then sends the results from a second global task. The reload handler reloads
 * the config files first and then asks the module manager to reload this module, so the module
 * reads the new file.
 */
package dev.belrirex.performancex.modules.itemmerge.commands;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.commands.Subcommand;
import dev.belrirex.performancex.modules.itemmerge.ItemMergeModule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;

/**
 * Sub-command registered by {@code ItemMergeModule.onEnable} under the name
 * {@code merge}.
 * <p>
 * Exposes admin actions: {@code info}, {@code sweep}, {@code stats},
 * {@code blacklist}, {@code help}, and {@code reload}.
 * </p>
 */
public final class MergeSubcommand implements Subcommand {

    /**
     * Order here is the order tab completion offers the actions; each entry matches a branch in
     * execute.
     */
    private static final List<String> SUB_ACTIONS =
            Arrays.asList("info", "sweep", "stats", "blacklist", "reload", "help");

    private final PerformanceXPlugin plugin;

    /**
     * @param plugin owning plugin (non-null)
     */
    public MergeSubcommand(PerformanceXPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public String name() {
        return "merge";
    }

    @Override
    public String permission() {
        return "performancex.command.merge";
    }

    @Override
    public String usage() {
        return "merge <info|sweep|stats|blacklist|reload|help>";
    }

    /**
     * Returns null both when no module is registered under the id and when it is registered but
     * disabled, so callers treat either case as unavailable.
     */
    private ItemMergeModule module() {
        Object obj = plugin.moduleManager().all().get(ItemMergeModule.ID);
        if (obj instanceof ItemMergeModule && ((ItemMergeModule) obj).isEnabled()) {
            return (ItemMergeModule) obj;
        }
        return null;
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        if (args.length == 0) {
            sendHelp(sender);
            return;
        }
        // Lowercasing lets "INFO" and "Info" reach the same handler as "info".
        final String sub = args[0].toLowerCase();
        if ("help".equals(sub)) {
            sendHelp(sender);
            return;
        }
        if ("info".equals(sub)) {
            executeInfo(sender);
            return;
        }
        if ("sweep".equals(sub)) {
            executeSweep(sender);
            return;
        }
        if ("stats".equals(sub)) {
            executeStats(sender);
            return;
        }
        if ("blacklist".equals(sub)) {
            executeBlacklist(sender);
            return;
        }
        if ("reload".equals(sub)) {
            executeReload(sender);
            return;
        }
        // Reached only when the first argument matches none of the six actions.
        sender.sendMessage("§cUnknown sub-action. Use §e/px merge help§c.");
    }

    private void executeInfo(CommandSender sender) {
        FileConfiguration cfg = plugin.configManager().getModuleConfig(ItemMergeModule.ID);
        double mergeRadius = cfg.getDouble("merge_radius", 8.0);
        int maxStackSize = cfg.getInt("max_stack_size", 64);
        long sweepIntervalTicks = cfg.getLong("sweep_interval_ticks", 200L);
        List<String> disabledWorlds = cfg.getStringList("disabled_worlds");
        List<String> blacklistedMaterials = cfg.getStringList("blacklisted_materials");

        ItemMergeModule mod = module();
        // Status comes from module(), so a registered but disabled module reports DISABLED here.
        String state = (mod != null) ? "§aENABLED" : "§cDISABLED";

        sender.sendMessage("§6§l--- Item Merge Info ---");
        sender.sendMessage("§eStatus:              §f" + state);
        sender.sendMessage("§eMerge radius:        §f" + mergeRadius + " blocks");
        sender.sendMessage("§eMax stack size:      §f" + maxStackSize);
        // Integer division rounds down: 200 ticks shows ~10s, and 30 ticks shows ~1s.
        sender.sendMessage("§eSweep interval:      §f" + sweepIntervalTicks + " ticks §7(~" + (sweepIntervalTicks / 20) + "s)");
        // The names are added only when the list is non-empty; for example, two entries "a" and
        // "b" print as "2 (a, b)", and an empty list prints just "0".
        sender.sendMessage("§eDisabled worlds:     §f" + disabledWorlds.size()
                + (disabledWorlds.isEmpty() ? "" : " §7(" + join(disabledWorlds, ", ") + ")"));
        // Only the count is shown here; the names are listed by the blacklist action.
        sender.sendMessage("§eBlacklisted mats:    §f" + blacklistedMaterials.size());
        // The last merge count is a diagnostic of the live module, so it is shown only when the
        // module is enabled.
        if (mod != null) {
            sender.sendMessage("§eLast merge count:    §f" + mod.lastMergeCount());
        }
    }

    private void executeSweep(CommandSender sender) {
        FileConfiguration cfg = plugin.configManager().getModuleConfig(ItemMergeModule.ID);
        // The interval comes from the config with the module's default of 200 and not from the
        // running task.
        long sweepIntervalTicks = cfg.getLong("sweep_interval_ticks", 200L);

        ItemMergeModule mod = module();
        // The sweep itself is always automatic, so this action only reports; it refuses when the
        // module is unavailable.
        if (mod == null) {
            sender.sendMessage("§citem-merge is not enabled.");
            return;
        }

        sender.sendMessage("§eSweep is automatic every §f" + sweepIntervalTicks
                + " ticks §7(~" + (sweepIntervalTicks / 20) + "s)§e.");
        sender.sendMessage("§7Last sweep merged §f" + mod.lastMergeCount() + "§7 item stacks.");
        sender.sendMessage("§7Use §e/px merge reload§7 to restart the sweep timer after config changes.");
    }

    private void executeStats(CommandSender sender) {
        // Sent at once, before the counting task runs, so the sender sees feedback while waiting.
        sender.sendMessage("§7Counting ground items across all loaded worlds…");
        // Counting runs as a global task, not on an async thread. It includes disabled worlds
        // and blacklisted materials.
        plugin.scheduler().runGlobal(new Runnable() {
            @Override
            public void run() {
                int groundCount = 0;
                int worldCount = 0;
                boolean incomplete = false;
                try {
                    // world.getEntities covers every Item entity in each world, loaded chunks
                    // included, regardless of the disabled_worlds setting.
                    for (World world : Bukkit.getWorlds()) {
                        // Counted only after listing entities succeeds, so a world that fails to
                        // list is not counted as scanned.
                        try {
                            int worldGround = 0;
                            for (Entity entity : world.getEntities()) {
                                if (entity instanceof Item) {
                                    worldGround++;
                                }
                            }
                            groundCount += worldGround;
                            worldCount++;
                        } catch (Throwable t) {
                            // Best-effort per world.
                            incomplete = true;
                        }
                    }
                } catch (Throwable t) {
                    // Best-effort.
                    incomplete = true;
                }

                // The counters change inside the loop, so they are copied into finals that the
                // anonymous inner Runnable can capture.
                final int finalGround = groundCount;
                final int finalWorlds = worldCount;
                final boolean finalIncomplete = incomplete;
                // The results are sent from a separate global task that runs after the counting
                // finishes.
                plugin.scheduler().runGlobal(new Runnable() {
                    @Override
                    public void run() {
                        sender.sendMessage("§6§l--- Item Merge Stats ---");
                        sender.sendMessage("§eWorlds scanned:  §f" + finalWorlds);
                        sender.sendMessage("§eGround items:    §f" + finalGround);
                        // Set when any single world fails or when getting the world list fails, in
                        // which case the totals only cover the worlds read before the error.
                        if (finalIncomplete) {
                            sender.sendMessage("§cSome worlds could not be scanned; totals are incomplete.");
                        }
                    }
                });
            }
        });
    }

    private void executeBlacklist(CommandSender sender) {
        FileConfiguration cfg = plugin.configManager().getModuleConfig(ItemMergeModule.ID);
        // Entries are printed as written in the file, while the module uppercases them before
        // matching material names.
        List<String> blacklisted = cfg.getStringList("blacklisted_materials");

        sender.sendMessage("§6§l--- Item Merge: Blacklisted Materials ---");
        if (blacklisted.isEmpty()) {
            sender.sendMessage("§7  (none — all materials are eligible for merging)");
        } else {
            for (String mat : blacklisted) {
                sender.sendMessage("§c  - " + mat);
            }
        }
        sender.sendMessage("§7Edit §emodules/item-merge.yml§7 to modify this list.");
    }

    private void executeReload(CommandSender sender) {
        sender.sendMessage("§7Reloading item-merge…");
        // The config files must be reloaded before the module reload, because the module's
        // readConfig pulls its values from the config manager.
        plugin.configManager().reload();
        boolean reloaded = plugin.moduleManager().reload(ItemMergeModule.ID);
        // A false result covers both a missing module and one that is not enabled, so the message
        // names both.
        if (reloaded) {
            sender.sendMessage("§aitem-merge reloaded successfully.");
        } else {
            sender.sendMessage("§citem-merge module not found or not enabled.");
        }
    }

    private void sendHelp(CommandSender sender) {
        sender.sendMessage("§6§l--- /px merge help ---");
        sender.sendMessage("§e/px merge info§f         §7Config summary (radius, interval, etc.)");
        sender.sendMessage("§e/px merge sweep§f        §7Sweep status and timing info");
        sender.sendMessage("§e/px merge stats§f        §7Ground item counts (async)");
        sender.sendMessage("§e/px merge blacklist§f    §7List blacklisted materials");
        sender.sendMessage("§e/px merge reload§f       §7Reload config and restart sweep timer");
        sender.sendMessage("§7Edit §emodules/item-merge.yml§7 to configure.");
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String[] args) {
        // Only the first argument completes; deeper arguments get an empty list because no action
        // takes parameters.
        if (args.length == 1) {
            return filterPrefix(SUB_ACTIONS, args[0]);
        }
        return Collections.emptyList();
    }

    // ===== helpers =====

    private static String join(List<String> list, String sep) {
        // An empty list yields an empty string, and the separator goes only between items, so
        // ["a","b"] with ", " gives "a, b".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                sb.append(sep);
            }
            sb.append(list.get(i));
        }
        return sb.toString();
    }

    private static List<String> filterPrefix(List<String> options, String prefix) {
        // A null or empty prefix returns a new copy of all options, so callers may change the
        // result without touching SUB_ACTIONS.
        if (prefix == null || prefix.isEmpty()) {
            return new ArrayList<String>(options);
        }
        String lower = prefix.toLowerCase();
        List<String> out = new ArrayList<String>();
        for (String s : options) {
            // Both sides are lowercased, so a prefix of "SW" matches "sweep" and "re" matches only
            // "reload".
            if (s.toLowerCase().startsWith(lower)) {
                out.add(s);
            }
        }
        return out;
    }
}
