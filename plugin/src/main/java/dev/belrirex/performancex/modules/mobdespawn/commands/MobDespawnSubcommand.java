/*
 * Handles the mobdespawn subcommand by dispatching on the lowercased first argument. The handlers
 * print a config summary, one type's timer, a living-entity count or the disabled worlds, or they
 * reload the config and the module. Info, get and worlds read the module's YAML through the config
 * manager, not the running module. The only live module check is the enabled status shown by info.
 * Tab completion offers the sub-actions, and for get a fixed list of common entity types.
 */
package dev.belrirex.performancex.modules.mobdespawn.commands;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.commands.Subcommand;
import dev.belrirex.performancex.modules.mobdespawn.MobDespawnModule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;

public final class MobDespawnSubcommand implements Subcommand {

    /**
     * Sub-actions offered by tab completion; execute matches the same names.
     */
    private static final List<String> SUB_ACTIONS = Arrays.asList(
            "info", "get", "stats", "worlds", "reload", "help"
    );

    /**
     * Suggestions for the get argument only; get itself accepts any EntityType constant name, so
     * this list limits completion, not input.
     */
    private static final List<String> COMMON_MOB_TYPES = Arrays.asList(
            "ZOMBIE", "SKELETON", "CREEPER", "SPIDER", "ENDERMAN", "WITCH",
            "PHANTOM", "DROWNED", "PILLAGER", "BLAZE", "COW", "PIG", "SHEEP",
            "CHICKEN", "VILLAGER", "CAVE_SPIDER", "SLIME", "MAGMA_CUBE", "GHAST"
    );

    private final PerformanceXPlugin plugin;

    public MobDespawnSubcommand(PerformanceXPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public String name() {
        return "mobdespawn";
    }

    @Override
    public String permission() {
        return "performancex.command.mobdespawn";
    }

    @Override
    public String usage() {
        return "mobdespawn <info|get <type>|stats|worlds|reload|help>";
    }

    /**
     * Returns the module stored under "mob-despawn" only when it is a MobDespawnModule that
     * reports enabled; every other case yields null, which info shows as DISABLED.
     */
    private MobDespawnModule module() {
        Object obj = plugin.moduleManager().all().get("mob-despawn");
        if (obj instanceof MobDespawnModule && ((MobDespawnModule) obj).isEnabled()) {
            return (MobDespawnModule) obj;
        }
        return null;
    }

    @Override
    public void execute(final CommandSender sender, String[] args) {
        if (args.length == 0) {
            sendHelp(sender);
            return;
        }

        // Lowercasing once here makes every sub-action match case-insensitive; anything unmatched
        // falls through to the unknown-action message.
        String sub = args[0].toLowerCase();

        if ("help".equals(sub)) {
            sendHelp(sender);
            return;
        }

        if ("info".equals(sub)) {
            executeInfo(sender);
            return;
        }

        if ("get".equals(sub)) {
            executeGet(sender, args);
            return;
        }

        if ("stats".equals(sub)) {
            executeStats(sender);
            return;
        }

        if ("worlds".equals(sub)) {
            executeWorlds(sender);
            return;
        }

        if ("reload".equals(sub)) {
            executeReload(sender);
            return;
        }

        sender.sendMessage("§cUnknown sub-action. Use §e/px mobdespawn help§c.");
    }

    // ── info ─────────────────────────────────────────────────────────────────

    private void executeInfo(CommandSender sender) {
        FileConfiguration cfg = plugin.configManager().getModuleConfig("mob-despawn");

        // These fallbacks equal the getLong defaults below, so a missing defaults section and a
        // section missing a key both give 600 seconds and 20 ticks.
        long defaultSecs = 600L;
        long tickPeriod  = 20L;
        if (cfg.isConfigurationSection("defaults")) {
            ConfigurationSection d = cfg.getConfigurationSection("defaults");
            defaultSecs = d.getLong("duration_seconds", 600L);
            tickPeriod  = d.getLong("tick_period", 20L);
        }

        int overrideCount = 0;
        if (cfg.isConfigurationSection("overrides")) {
            // getKeys(false) counts only the direct children of overrides, one per type key, not
            // their nested settings.
            overrideCount = cfg.getConfigurationSection("overrides").getKeys(false).size();
        }

        // getStringList returns an empty list when the key is absent, so the isEmpty checks below
        // also cover a missing entry.
        List<String> disabledWorlds = cfg.getStringList("disabled_worlds");
        List<String> spawnReasons   = cfg.getStringList("spawn_reasons");

        MobDespawnModule mod = module();
        String state = (mod != null) ? "§aENABLED" : "§cDISABLED";

        sender.sendMessage("§6§l--- Mob Despawn Info ---");
        sender.sendMessage("§eStatus:          §f" + state);
        sender.sendMessage("§eDefault timer:   §f" + formatDuration(defaultSecs));
        sender.sendMessage("§eTick period:     §f" + tickPeriod + " ticks");
        sender.sendMessage("§eType overrides:  §f" + overrideCount);
        sender.sendMessage("§eDisabled worlds: §f" + disabledWorlds.size() +
                (disabledWorlds.isEmpty() ? "" : " §7(" + join(disabledWorlds, ", ") + ")"));
        sender.sendMessage("§eTracked reasons: §f" + (spawnReasons.isEmpty() ? "§7defaults" : join(spawnReasons, ", ")));
    }

    // ── get ──────────────────────────────────────────────────────────────────

    private void executeGet(CommandSender sender, String[] args) {
        if (args.length < 2) {
            sender.sendMessage("§cUsage: /px mobdespawn get <ENTITY_TYPE>");
            return;
        }

        // Uppercased so that, for example, "zombie" matches the constant ZOMBIE; valueOf throws
        // for any other name, which ends the command with an error.
        final String typeName = args[1].toUpperCase();

        try {
            EntityType.valueOf(typeName);
        } catch (IllegalArgumentException ignored) {
            sender.sendMessage("§cUnknown entity type: §e" + typeName);
            return;
        }

        FileConfiguration cfg = plugin.configManager().getModuleConfig("mob-despawn");
        long defaultSecs = 600L;

        if (cfg.isConfigurationSection("defaults")) {
            defaultSecs = cfg.getConfigurationSection("defaults").getLong("duration_seconds", 600L);
        }
        // Starts at the default so a type with no override section reports the global value, e.g.
        // default 600 prints "10m 0s (default)".
        long timerSecs = defaultSecs;

        boolean hasOverride = false;
        if (cfg.isConfigurationSection("overrides")) {
            ConfigurationSection overrides = cfg.getConfigurationSection("overrides");
            String key = typeName.toLowerCase(); // override keys are looked up in lowercase
            if (overrides.isConfigurationSection(key)) {
                // A type section counts as an override even without duration_seconds; the default
                // is then shown but labelled as a type override.
                timerSecs = overrides.getConfigurationSection(key).getLong("duration_seconds", defaultSecs);
                hasOverride = true;
            }
        }

        sender.sendMessage("§6§l--- Mob Despawn: " + typeName + " ---");
        if (hasOverride) {
            sender.sendMessage("§eTimer: §f" + formatDuration(timerSecs) + " §7(type override)");
        } else {
            sender.sendMessage("§eTimer: §f" + formatDuration(timerSecs) + " §7(default)");
        }
        sender.sendMessage("§7To change, edit §emodules/mob-despawn.yml§7 and run §e/px mobdespawn reload§7.");
    }

    // ── stats ─────────────────────────────────────────────────────────────────

    private void executeStats(final CommandSender sender) {
        // Sent before the scan is scheduled, so the sender gets feedback even though the counts
        // arrive in a later message.
        sender.sendMessage("§7Counting living entities across all loaded worlds…");

        // The scan runs through runGlobal, so world entity lists are read on the owning thread. An
        // error in one world skips only that world, and an error listing the worlds reports
        // whatever was counted so far.
        plugin.scheduler().runGlobal(new Runnable() {
            @Override public void run() {
                // Counters are local to the task, so each stats request counts from zero;
                // LivingEntity includes players, as the reply notes.
                int livingCount = 0;
                int worldCount  = 0;

                try {
                    for (World world : Bukkit.getWorlds()) {
                        worldCount++;
                        try {
                            for (Entity e : world.getEntities()) {
                                if (e instanceof LivingEntity) {
                                    livingCount++;
                                }
                            }
                        } catch (Throwable ignored) {}
                    }
                } catch (Throwable ignored) {}

                // Copied into finals so the nested anonymous Runnable can capture them.
                final int finalLiving = livingCount;
                final int finalWorlds = worldCount;

                // The reply is sent through runGlobal, so sendMessage runs on the global scheduler.
                plugin.scheduler().runGlobal(new Runnable() {
                    @Override public void run() {
                        sender.sendMessage("§6§l--- Mob Despawn Stats ---");
                        sender.sendMessage("§eWorlds scanned:    §f" + finalWorlds);
                        sender.sendMessage("§eLiving entities:   §f" + finalLiving);
                        sender.sendMessage("§7(Includes players, named mobs, pets, etc.)");
                    }
                });
            }
        });
    }

    // ── worlds ───────────────────────────────────────────────────────────────

    private void executeWorlds(CommandSender sender) {
        FileConfiguration cfg = plugin.configManager().getModuleConfig("mob-despawn");
        List<String> disabledWorlds = cfg.getStringList("disabled_worlds");

        sender.sendMessage("§6§l--- Mob Despawn: Disabled Worlds ---");
        if (disabledWorlds.isEmpty()) {
            sender.sendMessage("§7  (none — tracking is active in all worlds)");
        } else {
            for (String world : disabledWorlds) {
                sender.sendMessage("§c  - " + world);
            }
        }
    }

    // ── reload ───────────────────────────────────────────────────────────────

    private void executeReload(CommandSender sender) {
        // Reloads the configuration through the config manager, then the mob-despawn module; only
        // the module reload's boolean picks the reply.
        sender.sendMessage("§7Reloading mob-despawn…");
        plugin.configManager().reload();
        boolean reloaded = plugin.moduleManager().reload("mob-despawn");
        if (reloaded) {
            sender.sendMessage("§amob-despawn reloaded successfully.");
        } else {
            sender.sendMessage("§cmob-despawn module not found or not enabled.");
        }
    }

    // ── help ─────────────────────────────────────────────────────────────────

    private void sendHelp(CommandSender sender) {
        sender.sendMessage("§6§l--- /px mobdespawn help ---");
        sender.sendMessage("§e/px mobdespawn info§f           §7Current config summary");
        sender.sendMessage("§e/px mobdespawn get <type>§f     §7Timer for an entity type");
        sender.sendMessage("§e/px mobdespawn stats§f          §7Living entity counts (async)");
        sender.sendMessage("§e/px mobdespawn worlds§f         §7Disabled world list");
        sender.sendMessage("§e/px mobdespawn reload§f         §7Reload config from YAML");
        sender.sendMessage("§7Edit §emodules/mob-despawn.yml§7 then reload to persist changes.");
    }

    // ── tab complete ─────────────────────────────────────────────────────────

    @Override
    public List<String> tabComplete(CommandSender sender, String[] args) {
        // One argument means the sub-action is being typed; with two, only get has a completable
        // argument.
        if (args.length == 1) {
            return filterPrefix(SUB_ACTIONS, args[0]);
        }
        if (args.length == 2 && "get".equalsIgnoreCase(args[0])) {
            return filterPrefix(COMMON_MOB_TYPES, args[1].toUpperCase());
        }
        return Collections.emptyList();
    }

    // ── helpers ──────────────────────────────────────────────────────────────

    private static String formatDuration(long seconds) {
        // Zero or negative values print as never; under a minute prints seconds only; otherwise
        // minutes and leftover seconds with no hours, e.g. 125 gives "2m 5s" and 3600 gives "60m
        // 0s".
        if (seconds <= 0) return "∞ (never)";
        if (seconds < 60) return seconds + "s";
        long m = seconds / 60;
        long s = seconds % 60;
        return m + "m " + s + "s";
    }

    /**
     * Puts sep only between items, so an empty list yields "" and a single item yields itself.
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
        // A null or empty prefix returns a copy of every option; otherwise matching ignores case,
        // so "cre" and "CRE" both match CREEPER.
        if (prefix == null || prefix.isEmpty()) return new ArrayList<>(options);
        String lower = prefix.toLowerCase();
        List<String> out = new ArrayList<>();
        for (String s : options) {
            if (s.toLowerCase().startsWith(lower)) out.add(s);
        }
        return out;
    }
}
