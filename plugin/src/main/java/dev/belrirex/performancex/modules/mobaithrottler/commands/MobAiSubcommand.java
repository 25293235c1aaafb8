/*
 * Routes the first argument of the mob AI subcommand to one of five actions and offers
 * prefix-based tab completion from a fixed word list. The info action reads the "mob-ai-throttler"
 * module config directly, with built-in defaults, so it does not need the live module. The stats,
 * shrink and restore actions first fetch the live module through the plugin's module manager and
 * stop with an error message when it is absent or disabled. Reload hands off to the module manager
 * and reports its boolean result. All output goes back to the sender as colour-coded chat lines.
 */
package dev.belrirex.performancex.modules.mobaithrottler.commands;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.commands.Subcommand;
import dev.belrirex.performancex.modules.mobaithrottler.MobAiThrottlerModule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * Handles {@code /px mobai <subcommand>} for the Mob AI Throttler module.
 */
public final class MobAiSubcommand implements Subcommand {

    /**
     * Fixed candidates for tab completion, offered in this order.
     */
    private static final List<String> SUB_ARGS =
            Arrays.asList("info", "stats", "shrink", "restore", "reload", "help");

    private final PerformanceXPlugin plugin;

    public MobAiSubcommand(PerformanceXPlugin plugin) {
        this.plugin = plugin;
    }

    @Override public String name()        { return "mobai"; }
    @Override public String permission()  { return "performancex.command.mobai"; }
    @Override public String usage()       { return "mobai <info|stats|shrink|restore|reload|help>"; }

    @Override
    public void execute(CommandSender sender, String[] args) {
        // An empty argument array or "help" in any letter case shows the help text; the length
        // test comes first so args[0] is never read on an empty array.
        if (args.length == 0 || "help".equalsIgnoreCase(args[0])) {
            sendHelp(sender);
            return;
        }

        // Lower-casing makes matching case-insensitive, so "STATS" runs the stats action; anything
        // unmatched falls through to the unknown-subcommand message.
        String sub = args[0].toLowerCase();
        if      ("info".equals(sub))    executeInfo(sender);
        else if ("stats".equals(sub))   executeStats(sender);
        else if ("shrink".equals(sub))  executeShrink(sender);
        else if ("restore".equals(sub)) executeRestore(sender);
        else if ("reload".equals(sub))  executeReload(sender);
        else sender.sendMessage("§cUnknown subcommand. Use /px mobai help.");
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String[] args) {
        // Only the first argument is completed. For example, prefix "re" yields restore and reload
        // in list order, and an empty prefix yields all six words; later argument positions get an
        // empty list.
        if (args.length == 1) {
            String prefix = args[0].toLowerCase();
            List<String> out = new ArrayList<>();
            for (String s : SUB_ARGS) {
                if (s.startsWith(prefix)) out.add(s);
            }
            return out;
        }
        return Collections.emptyList();
    }

    private void executeInfo(CommandSender sender) {
        // Values come from the module's config rather than from the module object, so this action
        // works even when the module is disabled; each getter's second argument is the default
        // shown when the key is missing.
        FileConfiguration cfg = plugin.configManager().getModuleConfig("mob-ai-throttler");

        int    fullAi       = cfg.getInt("activation_ranges.full_ai",    32);
        int    reducedAi    = cfg.getInt("activation_ranges.reduced_ai", 48);
        int    noAi         = cfg.getInt("activation_ranges.no_ai",      64);
        long   sweepTicks   = cfg.getLong("sweep_interval_ticks",        40L);

        boolean skipNamed   = cfg.getBoolean("skip.named",   true);
        boolean skipTamed   = cfg.getBoolean("skip.tamed",   true);
        boolean skipLeashed = cfg.getBoolean("skip.leashed", true);
        boolean skipBoss    = cfg.getBoolean("skip.boss",    true);

        boolean lagAware        = cfg.getBoolean("lag_aware.enabled",          true);
        double  tpsThreshold    = cfg.getDouble("lag_aware.tps_threshold",      16.0);
        double  rangeMultiplier = cfg.getDouble("lag_aware.range_multiplier",   0.6);

        sender.sendMessage("§6§l--- Mob AI Throttler Info ---");
        sender.sendMessage("§7Activation ranges:");
        sender.sendMessage("  §8- §fFull AI: §e" + fullAi + " blocks");
        sender.sendMessage("  §8- §fReduced AI: §e" + reducedAi + " blocks");
        sender.sendMessage("  §8- §fNo AI: §e" + noAi + " blocks");
        sender.sendMessage("§7Sweep interval: §e" + sweepTicks + " ticks");
        sender.sendMessage("§7Skip rules: named=" + flag(skipNamed) + " §7tamed=" + flag(skipTamed)
                + " §7leashed=" + flag(skipLeashed) + " §7boss=" + flag(skipBoss));
        // The TPS threshold and range multiplier are appended only when lag-aware mode is on;
        // otherwise the line ends after the state word.
        sender.sendMessage("§7Lag-aware: " + stateColor(lagAware)
                + (lagAware
                    ? " §7| TPS threshold: §e" + tpsThreshold + " §7| Range multiplier: §e" + rangeMultiplier
                    : ""));
    }

    private void executeStats(CommandSender sender) {
        // module() returns null both when no module is registered under the key and when it is
        // disabled, so a single message covers both cases.
        MobAiThrottlerModule module = module();
        if (module == null) {
            sender.sendMessage("§c[MobAiThrottler] Module is disabled or not loaded.");
            return;
        }

        sender.sendMessage("§6§l--- Mob AI Throttler Stats (last sweep) ---");
        sender.sendMessage("§7Full AI: §a" + module.lastFullAiCount() + " mobs");
        sender.sendMessage("§7Reduced AI: §e" + module.lastReducedAiCount() + " mobs");
        sender.sendMessage("§7No AI: §c" + module.lastNoAiCount() + " mobs");
    }

    private void executeShrink(CommandSender sender) {
        MobAiThrottlerModule module = module();
        if (module == null) {
            sender.sendMessage("§c[MobAiThrottler] Module is disabled or not loaded.");
            return;
        }
        // The shrink is requested unconditionally; this method does not check whether the ranges
        // are already shrunk.
        module.shrinkRanges();
        sender.sendMessage("§a[MobAiThrottler] AI ranges shrunk (lag mode).");
    }

    private void executeRestore(CommandSender sender) {
        MobAiThrottlerModule module = module();
        if (module == null) {
            sender.sendMessage("§c[MobAiThrottler] Module is disabled or not loaded.");
            return;
        }
        module.restoreRanges();
        sender.sendMessage("§a[MobAiThrottler] AI ranges restored.");
    }

    private void executeReload(CommandSender sender) {
        // A false result is reported as either a failure or a disabled module, since the boolean
        // does not tell the two apart.
        boolean ok = plugin.moduleManager().reload("mob-ai-throttler");
        if (ok) {
            sender.sendMessage("§a[MobAiThrottler] Module reloaded successfully.");
        } else {
            sender.sendMessage("§c[MobAiThrottler] Reload failed or module is disabled.");
        }
    }

    private void sendHelp(CommandSender sender) {
        sender.sendMessage("§6§l--- Mob AI Throttler Commands ---");
        sender.sendMessage("§e/px mobai info §7— Show activation ranges, sweep interval, and skip rules");
        sender.sendMessage("§e/px mobai stats §7— Show full/reduced/no-AI mob counts from last sweep");
        sender.sendMessage("§e/px mobai shrink §7— Manually activate lag-mode (shrink AI ranges)");
        sender.sendMessage("§e/px mobai restore §7— Restore normal AI ranges");
        sender.sendMessage("§e/px mobai reload §7— Reload the module");
    }

    /**
     * Uses the same "mob-ai-throttler" key as the config and reload calls; the instanceof test
     * also rejects a missing entry (null) or an object of another type stored under that key.
     */
    private MobAiThrottlerModule module() {
        Object o = plugin.moduleManager().all().get("mob-ai-throttler");
        if (o instanceof MobAiThrottlerModule && ((MobAiThrottlerModule) o).isEnabled()) {
            return (MobAiThrottlerModule) o;
        }
        return null;
    }

    /**
     * Maps the flag to a green "Enabled" or red "Disabled" label for the lag-aware line.
     */
    private static String stateColor(boolean enabled) {
        return enabled ? "§aEnabled" : "§cDisabled";
    }

    /**
     * Maps the flag to a green check or red cross for the skip-rule line.
     */
    private static String flag(boolean value) {
        return value ? "§a✔" : "§c✘";
    }
}
