/*
 * Implements the "spawns" admin subcommand. execute lowercases the first argument and dispatches
 * it to one private handler. info and caps read the "spawn-limiter" module config directly, so
 * they report configured values even while the module is off. stats and cooldown need the live
 * module, which module() returns only when it is registered and enabled. reload hands the work to
 * the module manager, and tab completion offers matching first-word choices from SUB_ARGS.
 */
package dev.belrirex.performancex.modules.spawnlimiter.commands;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.commands.Subcommand;
import dev.belrirex.performancex.core.Msg;
import dev.belrirex.performancex.modules.spawnlimiter.SpawnLimiterModule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

public final class SpawnLimiterSubcommand implements Subcommand {

    /**
     * Used only for tab completion, so it must be kept in step with the branches in execute by
     * hand; "help" is caught before dispatch.
     */
    private static final List<String> SUB_ARGS = Arrays.asList(
            "info", "stats", "cooldown", "caps", "reload", "help");

    /**
     * Keys probed under chunk_budgets by info, in this display order; any other key in that
     * section is never shown.
     */
    private static final String[] MOB_FAMILIES = {
            "hostile", "passive", "water", "ambient", "misc"
    };

    private final PerformanceXPlugin plugin;

    public SpawnLimiterSubcommand(PerformanceXPlugin plugin) {
        this.plugin = plugin;
    }

    @Override public String       name()       { return "spawns"; }
    @Override public String       permission() { return "performancex.command.spawns"; }
    @Override public String       usage()      { return "spawns <info|stats|cooldown|caps|reload|help>"; }

    @Override
    public void execute(CommandSender sender, String[] args) {
        // Checked case-insensitively on the raw argument, so "HELP" also prints help; with no
        // arguments there is no args[0] to read.
        if (args.length == 0 || "help".equalsIgnoreCase(args[0])) {
            sendHelp(sender);
            return;
        }

        // Lowercasing lets "INFO" and "info" take the same branch; the unknown-subcommand error
        // echoes the lowercased text.
        String sub = args[0].toLowerCase();
        if      ("info".equals(sub))     executeInfo(sender);
        else if ("stats".equals(sub))    executeStats(sender);
        else if ("cooldown".equals(sub)) executeCooldown(sender);
        else if ("caps".equals(sub))     executeCaps(sender);
        else if ("reload".equals(sub))   executeReload(sender);
        else Msg.err(sender, "Unknown subcommand §f" + sub + "§c. Use §e/px spawns help§c.");
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String[] args) {
        // Only the first word is completed, by prefix in SUB_ARGS order; for example "c" yields
        // cooldown then caps, and "" yields all six.
        if (args.length == 1) {
            String pfx = args[0].toLowerCase();
            List<String> out = new ArrayList<>();
            for (String s : SUB_ARGS) if (s.startsWith(pfx)) out.add(s);
            return out;
        }
        return Collections.emptyList();
    }

    /* --- info --------------------------------------------------------------------- */

    private void executeInfo(CommandSender sender) {
        // The fallbacks below apply per missing key, e.g. with no world_caps.default the default
        // cap shows as 2000.
        FileConfiguration cfg = plugin.configManager().getModuleConfig("spawn-limiter");

        int defaultCap       = cfg.getInt("world_caps.default", 2000);
        int budgetCycle      = cfg.getInt("budget_cycle_seconds", 60);
        int cooldownSecs     = cfg.getInt("post_clear_cooldown_seconds", 15);
        boolean lagAware     = cfg.getBoolean("lag_aware.enabled", true);
        double tpsThres      = cfg.getDouble("lag_aware.tps_threshold", 16.0);
        double multiplier    = cfg.getDouble("lag_aware.budget_multiplier", 0.5);

        Msg.header(sender, "Spawn Limiter");
        Msg.info(sender, "Chunk budgets per cycle:");
        ConfigurationSection cb = cfg.getConfigurationSection("chunk_budgets");
        if (cb != null) {
            for (String family : MOB_FAMILIES) {
                // -1 marks a family absent from the section, so it is skipped while a budget of 0
                // is still listed; a section with none of these families prints only the heading
                // line.
                int budget = cb.getInt(family, -1);
                if (budget >= 0) {
                    sender.sendMessage("    §8· §f" + family.toUpperCase() + " §8— §e" + budget);
                }
            }
        } else {
            sender.sendMessage("    §8· §7None configured");
        }
        sender.sendMessage(Msg.row("World cap (default)",  "§e" + defaultCap));
        sender.sendMessage(Msg.row("Budget cycle",         "§e" + budgetCycle + "s"));
        sender.sendMessage(Msg.row("Post-clear cooldown",  "§e" + cooldownSecs + "s"));
        // Threshold and multiplier are appended only when lag-aware is on; otherwise just the
        // boolean is shown.
        sender.sendMessage(Msg.row("Lag-aware",
                Msg.bool(lagAware)
                        + (lagAware ? " §8│ §7TPS ≤ §e" + tpsThres
                        + " §8│ §7×§e" + multiplier : "")));
    }

    /* --- stats -------------------------------------------------------------------- */

    private void executeStats(CommandSender sender) {
        SpawnLimiterModule module = module();
        // Returns early with an error when module() gives null, so the counters are read only from
        // an enabled module.
        if (module == null) { Msg.err(sender, "Spawn Limiter is disabled or not loaded."); return; }
        Msg.header(sender, "Spawn Limiter Stats");
        sender.sendMessage(Msg.row("Blocked this cycle",  "§e" + module.spawnsBlockedThisCycle()));
        sender.sendMessage(Msg.row("Total blocked",       "§e" + module.totalSpawnsBlocked()));
    }

    /* --- cooldown ----------------------------------------------------------------- */

    private void executeCooldown(CommandSender sender) {
        SpawnLimiterModule module = module();
        if (module == null) { Msg.err(sender, "Spawn Limiter is disabled or not loaded."); return; }
        // Acts on the running module instance, not on config, so nothing is written to the config
        // file.
        module.activateCooldown();
        Msg.ok(sender, "Post-clear spawn cooldown activated.");
    }

    /* --- caps --------------------------------------------------------------------- */

    private void executeCaps(CommandSender sender) {
        FileConfiguration cfg = plugin.configManager().getModuleConfig("spawn-limiter");
        // Same 2000 fallback as info; it is also the value shown for a per-world entry that has no
        // integer value.
        int defaultCap = cfg.getInt("world_caps.default", 2000);

        Msg.header(sender, "Spawn Limiter World Caps");
        sender.sendMessage(Msg.row("Default", "§e" + defaultCap));

        ConfigurationSection pw = cfg.getConfigurationSection("world_caps.per_world");
        // An absent section and an empty section both end here with the same message.
        if (pw == null || pw.getKeys(false).isEmpty()) {
            Msg.info(sender, "No per-world overrides configured.");
            return;
        }
        for (String world : pw.getKeys(false)) {
            sender.sendMessage("    §8· §f" + world + " §8— §e" + pw.getInt(world, defaultCap));
        }
    }

    /* --- reload ------------------------------------------------------------------- */

    private void executeReload(CommandSender sender) {
        // The boolean from the module manager alone picks the message, so a failed reload and a
        // disabled module report the same text.
        boolean ok = plugin.moduleManager().reload("spawn-limiter");
        if (ok) Msg.ok(sender, "Spawn Limiter reloaded successfully.");
        else    Msg.err(sender, "Reload failed or module is disabled.");
    }

    /* --- help --------------------------------------------------------------------- */

    private void sendHelp(CommandSender sender) {
        Msg.header(sender, "/px spawns");
        Msg.cmd(sender, "/px spawns info",                "Chunk budgets, world caps, and lag-aware settings");
        Msg.cmd(sender, "/px spawns stats",               "Spawns blocked this cycle and total");
        Msg.cmd(sender, "/px spawns cooldown",            "Trigger a post-clear spawn cooldown now");
        Msg.cmd(sender, "/px spawns caps",                "List per-world entity caps");
        Msg.cmd(sender, "/px spawns reload",              "Reload the module");
    }

    /* --- helpers ------------------------------------------------------------------ */

    private SpawnLimiterModule module() {
        // Looked up by the literal id; returns null when the entry is missing, of another type or
        // disabled, so every caller must null-check.
        Object o = plugin.moduleManager().all().get("spawn-limiter");
        return (o instanceof SpawnLimiterModule && ((SpawnLimiterModule) o).isEnabled())
                ? (SpawnLimiterModule) o : null;
    }
}
