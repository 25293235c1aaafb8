/*
 * Implements the despawn branch of the px command: execute picks a handler from the first
 * argument, ignoring its case, and tabComplete suggests actions and material names. The info, get
 * and worlds handlers read the item-despawn config on every call and use built-in defaults where
 * sections are absent, so they answer even while the module is disabled. Live figures come from
 * the module, which module() looks up by id and returns only when it is present and enabled.
 * Callers treat null as disabled. The stats action counts entities in one scheduled task and
 * replies from a second. The reload action refreshes the config files before asking the module
 * manager to reload the module.
 */
package dev.belrirex.performancex.modules.itemdespawn.commands;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.commands.Subcommand;
import dev.belrirex.performancex.modules.itemdespawn.ItemDespawnModule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;

/**
 * Handles the {@code /px despawn} sub-command tree.
 *
 * <p>Sub-actions:
 * <ul>
 *   <li>{@code info}       — summary of timer defaults and active overrides</li>
 *   <li>{@code get <type>} — timer for a specific material</li>
 *   <li>{@code stats}      — ground item counts (all worlds + module-tracked)</li>
 *   <li>{@code worlds}     — list disabled worlds</li>
 *   <li>{@code reload}     — hot-reload config from {@code item-despawn.yml}</li>
 *   <li>{@code help}       — show sub-command list</li>
 * </ul>
 *
 * <p>Timer values are configured only in {@code item-despawn.yml}; this command
 * surfaces what is there and triggers a config reload.
 */
public final class DespawnSubcommand implements Subcommand {

    /**
     * Candidates for the first argument in tab completion; execute matches the same names itself
     * and does not read this list.
     */
    private static final List<String> SUB_ACTIONS = Arrays.asList(
        "info", "get", "stats", "worlds", "reload", "help"
    );

    /**
     * Suggestions only, for the second argument of get; executeGet accepts any Material constant,
     * not just these.
     */
    private static final List<String> COMMON_MATERIALS = Arrays.asList(
        "COBBLESTONE", "DIRT", "GRAVEL", "SAND",
        "IRON_INGOT", "GOLD_INGOT", "DIAMOND", "EMERALD",
        "ROTTEN_FLESH", "ARROW", "BONE", "COAL",
        "NETHERRACK", "WHEAT"
    );

    private final PerformanceXPlugin plugin;

    public DespawnSubcommand(PerformanceXPlugin plugin) {
        this.plugin = plugin;
    }

    @Override public String name()       { return "despawn"; }
    @Override public String permission() { return "performancex.command.despawn"; }
    @Override public String usage()      { return "despawn <info|get <type>|stats|worlds|reload|help>"; }

    /**
     * Returns null when no module is registered under "item-despawn", when it is not an
     * ItemDespawnModule (instanceof is also false for null), or when it is disabled; every caller
     * treats null as "disabled".
     */
    private ItemDespawnModule module() {
        Object m = plugin.moduleManager().all().get("item-despawn");
        return (m instanceof ItemDespawnModule && ((ItemDespawnModule) m).isEnabled())
                ? (ItemDespawnModule) m : null;
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        if (args.length == 0) {
            sendHelp(sender);
            return;
        }
        // Lowercasing makes sub-actions case-insensitive, so "INFO" and "Info" both reach
        // executeInfo.
        String sub = args[0].toLowerCase();
        if ("help".equals(sub)) {
            sendHelp(sender);
        } else if ("info".equals(sub)) {
            executeInfo(sender);
        } else if ("get".equals(sub)) {
            executeGet(sender, args);
        } else if ("stats".equals(sub)) {
            executeStats(sender);
        } else if ("worlds".equals(sub)) {
            executeWorlds(sender);
        } else if ("reload".equals(sub)) {
            executeReload(sender);
        } else {
            sender.sendMessage("§cUnknown sub-action. Use §e/px despawn help§c.");
        }
    }

    // ------------------------------------------------------------------
    // info — show defaults, overrides count, disabled worlds count
    // ------------------------------------------------------------------

    private void executeInfo(CommandSender sender) {
        FileConfiguration cfg = plugin.configManager().getModuleConfig("item-despawn");

        // Used as the fallback when the defaults section or its duration_seconds key is missing,
        // giving 300 seconds, which formatDuration renders as "5m 0s".
        long defaultSecs = 5L * 60L;
        if (cfg.isConfigurationSection("defaults")) {
            defaultSecs = cfg.getConfigurationSection("defaults").getLong("duration_seconds", 5L * 60L);
        }

        String labelFormat = "<gray><name> <yellow>x<count> <gold><time>";
        if (cfg.isConfigurationSection("label")) {
            labelFormat = cfg.getConfigurationSection("label").getString("format", labelFormat);
        }

        int overrideCount = 0;
        if (cfg.isConfigurationSection("overrides")) {
            // getKeys(false) counts only the direct children, so each overridden material counts
            // once however many settings it has.
            overrideCount = cfg.getConfigurationSection("overrides").getKeys(false).size();
        }

        // getStringList yields an empty list when the key is absent, so the size and join below
        // need no null check.
        List<String> disabledWorlds = cfg.getStringList("disabled_worlds");
        ItemDespawnModule mod = module();
        String state = mod != null ? "§aENABLED" : "§cDISABLED";

        sender.sendMessage("§6§l--- Item Despawn Info ---");
        sender.sendMessage("§eStatus:        §f" + state);
        sender.sendMessage("§eDefault timer: §f" + formatDuration(defaultSecs));
        sender.sendMessage("§eLabel format:  §f" + labelFormat);
        sender.sendMessage("§eType overrides:§f " + overrideCount);
        // The names appear in brackets only when there is at least one, e.g. "2 (world_nether,
        // world_the_end)".
        sender.sendMessage("§eDisabled worlds:§f " + disabledWorlds.size()
                + (disabledWorlds.isEmpty() ? "" : " §7(" + join(disabledWorlds, ", ") + ")"));
        if (mod != null) {
            sender.sendMessage("§eTracked items: §f" + mod.trackedCount());
        }
    }

    // ------------------------------------------------------------------
    // get <type> — show timer for a specific material
    // ------------------------------------------------------------------

    private void executeGet(CommandSender sender, String[] args) {
        if (args.length < 2) {
            sender.sendMessage("§cUsage: /px despawn get <MATERIAL>");
            return;
        }
        // Material constants are uppercase, so "diamond" becomes "DIAMOND" before validation; the
        // override lookup below lowercases it again.
        String typeName = args[1].toUpperCase();

        // Validate the material name
        try {
            // Only used for validation: valueOf throws IllegalArgumentException for names that are
            // not Material constants, and the result is discarded.
            Material.valueOf(typeName);
        } catch (IllegalArgumentException e) {
            sender.sendMessage("§cUnknown material: §e" + typeName);
            return;
        }

        FileConfiguration cfg = plugin.configManager().getModuleConfig("item-despawn");
        long defaultSecs = 5L * 60L;
        if (cfg.isConfigurationSection("defaults")) {
            defaultSecs = cfg.getConfigurationSection("defaults").getLong("duration_seconds", 5L * 60L);
        }

        long timerSecs = defaultSecs;
        boolean hasOverride = false;
        if (cfg.isConfigurationSection("overrides")) {
            ConfigurationSection overrides = cfg.getConfigurationSection("overrides");
            String key = typeName.toLowerCase();
            // Override keys are matched in lowercase, e.g. "overrides.diamond". A section without
            // duration_seconds still counts as an override but reports the default time.
            if (overrides.isConfigurationSection(key)) {
                timerSecs = overrides.getConfigurationSection(key).getLong("duration_seconds", defaultSecs);
                hasOverride = true;
            }
        }

        sender.sendMessage("§6§l--- Item Despawn: " + typeName + " ---");
        if (hasOverride) {
            sender.sendMessage("§eTimer: §f" + formatDuration(timerSecs) + " §7(type override)");
        } else {
            sender.sendMessage("§eTimer: §f" + formatDuration(timerSecs) + " §7(default)");
        }
        sender.sendMessage("§7To change, edit §emodules/item-despawn.yml§7 and run §e/px despawn reload§7.");
    }

    // ------------------------------------------------------------------
    // stats — ground item counts
    // ------------------------------------------------------------------

    private void executeStats(CommandSender sender) {
        // The module is resolved on the calling thread before the scheduled task, and the inner
        // classes capture it.
        ItemDespawnModule mod = module();
        sender.sendMessage("§7Counting ground items across all loaded worlds…");
        plugin.scheduler().runGlobal(new Runnable() {
            public void run() {
                // Uses -1 as the marker for "module disabled"; the reply task checks tracked >= 0
                // to choose between the count and "N/A".
                int tracked = mod != null ? mod.trackedCount() : -1;
                int groundCount = 0;
                try {
                    for (World world : Bukkit.getWorlds()) {
                        // Each world has its own catch, so if one world fails, that world is
                        // skipped and the rest are still counted. The outer catch covers getWorlds
                        // itself.
                        try {
                            for (Entity entity : world.getEntities()) {
                                if (entity instanceof Item) {
                                    groundCount++;
                                }
                            }
                        } catch (Throwable ignored) { }
                    }
                } catch (Throwable ignored) { }
                // The inner anonymous class may capture only effectively final locals, and
                // groundCount is mutated by the loop, so it is copied first.
                final int finalGroundCount = groundCount;
                // The reply is sent through runGlobal as a separate task.
                plugin.scheduler().runGlobal(new Runnable() {
                    public void run() {
                        sender.sendMessage("§6§l--- Item Despawn Stats ---");
                        sender.sendMessage("§eGround items (all worlds): §f" + finalGroundCount);
                        if (tracked >= 0) {
                            sender.sendMessage("§eModule-tracked items:       §f" + tracked);
                        } else {
                            sender.sendMessage("§eModule-tracked items:       §cN/A (module disabled)");
                        }
                    }
                });
            }
        });
    }

    // ------------------------------------------------------------------
    // worlds — list disabled worlds
    // ------------------------------------------------------------------

    private void executeWorlds(CommandSender sender) {
        FileConfiguration cfg = plugin.configManager().getModuleConfig("item-despawn");
        List<String> disabledWorlds = cfg.getStringList("disabled_worlds");
        sender.sendMessage("§6§l--- Item Despawn: Disabled Worlds ---");
        if (disabledWorlds.isEmpty()) {
            sender.sendMessage("§7  (none — tracking is active in all worlds)");
        } else {
            for (String world : disabledWorlds) {
                sender.sendMessage("§c  - " + world);
            }
        }
    }

    // ------------------------------------------------------------------
    // reload
    // ------------------------------------------------------------------

    private void executeReload(CommandSender sender) {
        sender.sendMessage("§7Reloading item-despawn…");
        // Config files are reloaded first so that the module reload below works from the refreshed
        // YAML.
        plugin.configManager().reload();
        // A false result is reported as "not found or not enabled"; the config reload above has
        // already happened in that case.
        boolean reloaded = plugin.moduleManager().reload("item-despawn");
        if (reloaded) {
            sender.sendMessage("§aitem-despawn reloaded successfully.");
        } else {
            sender.sendMessage("§citem-despawn module not found or not enabled.");
        }
    }

    // ------------------------------------------------------------------
    // help
    // ------------------------------------------------------------------

    private void sendHelp(CommandSender sender) {
        sender.sendMessage("§6§l--- /px despawn help ---");
        sender.sendMessage("§e/px despawn info§f          §7Current config summary");
        sender.sendMessage("§e/px despawn get <type>§f    §7Timer for a material");
        sender.sendMessage("§e/px despawn stats§f         §7Ground item counts");
        sender.sendMessage("§e/px despawn worlds§f        §7Disabled world list");
        sender.sendMessage("§e/px despawn reload§f        §7Reload config from YAML");
        sender.sendMessage("§7Edit §emodules/item-despawn.yml§7 then reload to persist changes.");
    }

    // ------------------------------------------------------------------
    // Tab completion
    // ------------------------------------------------------------------

    @Override
    public List<String> tabComplete(CommandSender sender, String[] args) {
        if (args.length == 1) {
            return filterPrefix(SUB_ACTIONS, args[0]);
        }
        // The action name is matched here ignoring case, just as execute lowercases it. Material
        // suggestions are offered only for the get action.
        if (args.length == 2 && "get".equalsIgnoreCase(args[0])) {
            return filterPrefix(COMMON_MATERIALS, args[1].toUpperCase());
        }
        return Collections.emptyList();
    }

    // ------------------------------------------------------------------
    // Helpers
    // ------------------------------------------------------------------

    private static String formatDuration(long seconds) {
        // Zero or negative durations are shown as never despawning. There is no hours unit, so
        // 3725 seconds becomes 3725/60 = 62 and 3725%60 = 5, giving "62m 5s".
        if (seconds <= 0) return "∞ (never)";
        if (seconds < 60) return seconds + "s";
        long m = seconds / 60;
        long s = seconds % 60;
        return m + "m " + s + "s";
    }

    /**
     * Joins items with sep and no trailing separator, e.g. ["a","b"] with ", " gives "a, b"; an
     * empty list gives "".
     */
    private static String join(List<String> list, String sep) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) sb.append(sep);
            sb.append(list.get(i));
        }
        return sb.toString();
    }

    private static List<String> filterPrefix(List<String> options, String prefix) {
        // A null or empty prefix returns a fresh copy of every option, so the constant lists are
        // never handed out directly.
        if (prefix == null || prefix.isEmpty()) return new ArrayList<String>(options);
        // Both sides are lowercased, so matching ignores case while the options keep their
        // original casing, e.g. "dia" matches "DIAMOND".
        String lower = prefix.toLowerCase();
        List<String> out = new ArrayList<String>();
        for (String s : options) {
            if (s.toLowerCase().startsWith(lower)) out.add(s);
        }
        return out;
    }
}
