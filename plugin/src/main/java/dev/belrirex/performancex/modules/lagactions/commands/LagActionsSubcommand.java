/*
 * Handles the "lagactions" subcommand: execute routes the first argument, matched
 * case-insensitively, to an info, thresholds, test or reload handler, and shows help when there is
 * no argument or it is "help". The info, thresholds and test handlers read the "lag-actions"
 * module configuration fresh on every call rather than asking the module object. Only info
 * requires the module to be loaded and enabled, which it checks through module(). The test handler
 * simulates threshold matching against a given TPS without triggering anything. Reload is handed
 * to the module manager, and tab completion covers only the first argument.
 */
package dev.belrirex.performancex.modules.lagactions.commands;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.commands.Subcommand;
import dev.belrirex.performancex.modules.lagactions.LagActionsModule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;

public final class LagActionsSubcommand implements Subcommand {

    /**
     * Candidates offered by tabComplete for the first argument, including "help", which execute
     * handles before its switch.
     */
    private static final List<String> SUB_ARGS = Arrays.asList(
            "info", "thresholds", "test", "reload", "help"
    );

    private final PerformanceXPlugin plugin;

    public LagActionsSubcommand(PerformanceXPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public String name() {
        return "lagactions";
    }

    @Override
    public String permission() {
        return "performancex.command.lagactions";
    }

    @Override
    public String usage() {
        return "lagactions <info|thresholds|test <tps>|reload|help>";
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        // The length check comes first so args[0] is only read when it exists; "HELP" also matches
        // here.
        if (args.length == 0 || "help".equalsIgnoreCase(args[0])) {
            sendHelp(sender);
            return;
        }

        // Lowercasing lets "Info" or "TEST" reach the same case labels as their lowercase forms.
        String sub = args[0].toLowerCase();
        switch (sub) {
            case "info":
                executeInfo(sender);
                break;
            case "thresholds":
                executeThresholds(sender);
                break;
            case "test":
                executeTest(sender, args);
                break;
            case "reload":
                executeReload(sender);
                break;
            default:
                sender.sendMessage("§cUnknown subcommand. Use /px lagactions help.");
                break;
        }
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String[] args) {
        // Offers subcommands that start with the typed prefix, so "t" gives thresholds and test,
        // and an empty prefix gives all candidates; later arguments, such as the TPS for test, get
        // no suggestions.
        if (args.length == 1) {
            String prefix = args[0].toLowerCase();
            List<String> out = new ArrayList<>();
            for (String s : SUB_ARGS) {
                if (s.startsWith(prefix)) {
                    out.add(s);
                }
            }
            return out;
        }
        return Collections.emptyList();
    }

    private void executeInfo(CommandSender sender) {
        // Info refuses to run unless the module is present and enabled, even though the values it
        // prints come from the config file.
        LagActionsModule module = module();
        if (module == null) {
            sender.sendMessage("§c[LagActions] Module is disabled or not loaded.");
            return;
        }
        // Each value falls back to the shown default when its key is absent, so the output always
        // has six values.
        FileConfiguration cfg = plugin.configManager().getModuleConfig("lag-actions");
        long intervalSeconds = cfg.getLong("check.interval_seconds", 10L);
        int consecutiveFails = cfg.getInt("check.required_consecutive_fails", 3);
        boolean broadcastRecovery = cfg.getBoolean("recovery.broadcast_recovery", true);
        int consecutivePasses = cfg.getInt("recovery.required_consecutive_passes", 3);
        double spawnMultiplier = cfg.getDouble("spawn_throttle.multiplier", 0.5);
        long spawnDuration = cfg.getLong("spawn_throttle.duration_seconds", 60L);

        sender.sendMessage("§6§l--- Lag Actions Info ---");
        sender.sendMessage("§7Check interval: §e" + intervalSeconds + "s");
        sender.sendMessage("§7Consecutive fails required: §e" + consecutiveFails);
        sender.sendMessage("§7Recovery broadcasts: §e" + broadcastRecovery);
        sender.sendMessage("§7Consecutive passes for recovery: §e" + consecutivePasses);
        sender.sendMessage("§7Spawn throttle multiplier: §e" + spawnMultiplier);
        sender.sendMessage("§7Spawn throttle duration: §e" + spawnDuration + "s");
    }

    private void executeThresholds(CommandSender sender) {
        FileConfiguration cfg = plugin.configManager().getModuleConfig("lag-actions");
        // Thresholds are expected as a list of maps; non-map entries are skipped without advancing
        // index, so the numbering counts only map entries.
        List<?> list = cfg.getList("thresholds");
        if (list == null || list.isEmpty()) {
            sender.sendMessage("§c[LagActions] No thresholds configured.");
            return;
        }

        sender.sendMessage("§6§l--- Lag Actions Thresholds ---");
        int index = 0;
        for (Object raw : list) {
            if (!(raw instanceof Map)) {
                continue;
            }
            Map<?, ?> map = (Map<?, ?>) raw;
            ++index;
            Object tpsObj = map.get("tps");
            Object cooldownObj = map.get("cooldown");
            Object actionsObj = map.get("actions");

            // A missing tps or cooldown prints "?", and actions that are not a list print "none";
            // an empty actions list prints nothing after the label.
            String tps = tpsObj != null ? String.valueOf(tpsObj) : "?";
            String cooldown = cooldownObj != null ? String.valueOf(cooldownObj) + "s" : "?";
            StringBuilder actionsSb = new StringBuilder();
            if (actionsObj instanceof List) {
                List<?> actionList = (List<?>) actionsObj;
                for (int i = 0; i < actionList.size(); ++i) {
                    if (i > 0) {
                        actionsSb.append(", ");
                    }
                    actionsSb.append(actionList.get(i));
                }
            } else {
                actionsSb.append("none");
            }

            sender.sendMessage("§e#" + index + " §7TPS < §c" + tps + " §7| Cooldown: §e" + cooldown
                    + " §7| Actions: §f" + actionsSb.toString());
        }
    }

    private void executeTest(CommandSender sender, String[] args) {
        // The second argument must parse as a double, for example "12.5"; otherwise only an error
        // line is sent.
        if (args.length < 2) {
            sender.sendMessage("§cUsage: /px lagactions test <tps>");
            return;
        }
        double testTps;
        try {
            testTps = Double.parseDouble(args[1]);
        } catch (NumberFormatException e) {
            sender.sendMessage("§cInvalid TPS value: §e" + args[1]);
            return;
        }

        FileConfiguration cfg = plugin.configManager().getModuleConfig("lag-actions");
        List<?> list = cfg.getList("thresholds");
        if (list == null || list.isEmpty()) {
            sender.sendMessage("§c[LagActions] No thresholds configured.");
            return;
        }

        // The -1 values mark "nothing matched yet"; matchedActions staying null is what later
        // signals no match.
        double matchedTps = -1.0;
        List<String> matchedActions = null;
        long matchedCooldown = -1L;

        for (Object raw : list) {
            if (!(raw instanceof Map)) {
                continue;
            }
            Map<?, ?> map = (Map<?, ?>) raw;
            Object tpsObj = map.get("tps");
            // Entries without a numeric tps cannot be compared and are ignored.
            if (!(tpsObj instanceof Number)) {
                continue;
            }
            double thresholdTps = ((Number) tpsObj).doubleValue();
            // A threshold fires when the test TPS is strictly below it, and among firing entries
            // the lowest tps wins. With thresholds 18, 15 and 10 and a test of 12, both 18 and 15
            // fire and 15 is kept. A test of exactly 15 keeps only 18. A later entry with an equal
            // tps does not replace the earlier one.
            if (testTps < thresholdTps) {
                if (matchedTps < 0.0 || thresholdTps < matchedTps) {
                    matchedTps = thresholdTps;
                    // Reset so a cooldown from an earlier, less severe match is not shown for a
                    // winner that has no numeric cooldown.
                    matchedCooldown = -1L;
                    Object cooldownObj = map.get("cooldown");
                    if (cooldownObj instanceof Number) {
                        matchedCooldown = ((Number) cooldownObj).longValue();
                    }
                    // Rebuilt for each new winner; non-String elements are dropped, so a list with
                    // no strings reports "none".
                    matchedActions = new ArrayList<>();
                    Object actionsObj = map.get("actions");
                    if (actionsObj instanceof List) {
                        for (Object a : (List<?>) actionsObj) {
                            if (a instanceof String) {
                                matchedActions.add((String) a);
                            }
                        }
                    }
                }
            }
        }

        sender.sendMessage("§6§l--- Lag Actions Test (TPS = " + testTps + ") ---");
        // Null means no threshold fired. A winner with no usable actions is still reported, with
        // "none" as its actions.
        if (matchedActions == null) {
            sender.sendMessage("§aNo thresholds would fire at TPS §e" + testTps + "§a.");
            return;
        }
        sender.sendMessage("§7Most severe matching threshold TPS: §c" + matchedTps);
        // The cooldown line is hidden when the winner had no numeric cooldown or a negative one.
        if (matchedCooldown >= 0L) {
            sender.sendMessage("§7Cooldown: §e" + matchedCooldown + "s");
        }
        if (matchedActions.isEmpty()) {
            sender.sendMessage("§7Actions: §fnone");
        } else {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < matchedActions.size(); ++i) {
                if (i > 0) {
                    sb.append(", ");
                }
                sb.append(matchedActions.get(i));
            }
            sender.sendMessage("§7Actions that would fire: §f" + sb.toString());
        }
        sender.sendMessage("§8(Simulation only — no actions were triggered.)");
    }

    private void executeReload(CommandSender sender) {
        // Reload does not go through module(); whether it succeeds is decided by the module
        // manager's result.
        boolean ok = plugin.moduleManager().reload("lag-actions");
        if (ok) {
            sender.sendMessage("§a[LagActions] Module reloaded successfully.");
        } else {
            sender.sendMessage("§c[LagActions] Reload failed or module is disabled.");
        }
    }

    private void sendHelp(CommandSender sender) {
        sender.sendMessage("§6§l--- Lag Actions Commands ---");
        sender.sendMessage("§e/px lagactions info §7— Show check interval and recovery settings");
        sender.sendMessage("§e/px lagactions thresholds §7— List all configured TPS thresholds");
        sender.sendMessage("§e/px lagactions test <tps> §7— Simulate which actions fire at a given TPS");
        sender.sendMessage("§e/px lagactions reload §7— Reload the module");
    }

    /**
     * Resolves the module by its "lag-actions" key. It returns null when the key is missing, maps
     * to another type, or the module is not enabled.
     */
    private LagActionsModule module() {
        Object o = plugin.moduleManager().all().get("lag-actions");
        if (o instanceof LagActionsModule && ((LagActionsModule) o).isEnabled()) {
            return (LagActionsModule) o;
        }
        return null;
    }
}
