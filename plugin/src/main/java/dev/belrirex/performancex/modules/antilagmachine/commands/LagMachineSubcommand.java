/*
 * Implements the "lagmachine" subcommand, which reports and manages the Anti-Lag Machine module.
 * execute routes the first argument to a help, info, stats or reload handler, and tabComplete
 * offers the same words. The info handler reads the module's config file directly. The stats
 * handler asks a live, enabled module instance for its counter. The reload handler hands the
 * module id to the module manager, so these handlers share no state beyond the plugin reference.
 */
package dev.belrirex.performancex.modules.antilagmachine.commands;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.commands.Subcommand;
import dev.belrirex.performancex.core.Msg;
import dev.belrirex.performancex.modules.antilagmachine.AntiLagMachineModule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * {@code /px lagmachine} subcommand — Anti-Lag Machine status and management.
 *
 * <p>Permission node: {@code performancex.command.lagmachine}
 *
 * <p>Sub-subcommands:
 * <ul>
 *   <li>{@code info}   — current configured limits per detection type</li>
 *   <li>{@code stats}  — total detections since server start</li>
 *   <li>{@code reload} — reload the Anti-Lag Machine module</li>
 * </ul>
 */
public final class LagMachineSubcommand implements Subcommand {

    /**
     * Gives access to the config manager and module manager; set once in the constructor.
     */
    private final PerformanceXPlugin plugin;

    public LagMachineSubcommand(PerformanceXPlugin plugin) {
        this.plugin = plugin;
    }

    @Override public String name()       { return "lagmachine"; }
    @Override public String permission() { return "performancex.command.lagmachine"; }
    @Override public String usage()      { return "lagmachine <info|stats|reload|help>"; }

    @Override
    public void execute(CommandSender sender, String[] args) {
        // No argument and "help" both show the help text, so the help handler is reached before
        // any lowercasing or lookup.
        if (args.length == 0 || "help".equalsIgnoreCase(args[0])) {
            sendHelp(sender);
            return;
        }
        // Lowercasing makes "INFO", "Info" and "info" equivalent; the unknown-subcommand error
        // echoes this lowercased form.
        String sub = args[0].toLowerCase();
        if ("info".equals(sub))        { executeInfo(sender); }
        else if ("stats".equals(sub))  { executeStats(sender); }
        else if ("reload".equals(sub)) { executeReload(sender); }
        else {
            Msg.err(sender, "Unknown subcommand \u00A7f" + sub + "\u00A7c. Use \u00A7e/px lagmachine help\u00A7c.");
        }
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String[] args) {
        if (args.length == 1) {
            // Prefix match on the lowercased partial argument; for example "re" yields only
            // "reload", and an empty first argument yields all four entries.
            String pfx = args[0].toLowerCase();
            List<String> out = new ArrayList<String>();
            for (String s : SUB_ARGS) {
                if (s.startsWith(pfx)) {
                    out.add(s);
                }
            }
            return out;
        }
        // Nothing is suggested past the first argument because none of the handlers take further
        // arguments.
        return Collections.emptyList();
    }

    private static final List<String> SUB_ARGS =
            Arrays.asList("info", "stats", "reload", "help");

    private void executeInfo(CommandSender sender) {
        // Values come from the config file, not from the running module, so this works even when
        // the module is disabled and shows what is configured, not what is loaded.
        FileConfiguration cfg =
                plugin.configManager().getModuleConfig("anti-lag-machine");

        // Each getter falls back to the default shown when the key is absent, for example piston
        // max 10/s with action "cancel".
        boolean pistonEnabled   = cfg.getBoolean("piston.enabled",     true);
        int     pistonMax       = cfg.getInt("piston.max_per_second",  10);
        String  pistonAction    = cfg.getString("piston.action",       "cancel");

        boolean fluidEnabled    = cfg.getBoolean("fluid_flow.enabled",        true);
        int     fluidMax        = cfg.getInt("fluid_flow.max_per_second",     20);

        boolean fallingEnabled  = cfg.getBoolean("falling_blocks.enabled",        true);
        int     fallingMax      = cfg.getInt("falling_blocks.max_per_chunk_per_second", 50);

        boolean explosionEnabled = cfg.getBoolean("explosions.enabled",           true);
        int     maxTnt           = cfg.getInt("explosions.max_tnt_per_chunk",     10);

        boolean logDetections   = cfg.getBoolean("logging.log_detections", true);
        boolean notifyAdmins    = cfg.getBoolean("logging.notify_admins",  true);

        Msg.header(sender, "Anti-Lag Machine");
        sender.sendMessage(Msg.row("Piston spam",
                Msg.bool(pistonEnabled) + " \u00A78\u2502 \u00A77max/s \u00A7e" + pistonMax
                + " \u00A78\u2502 \u00A77action \u00A7e" + pistonAction));
        sender.sendMessage(Msg.row("Fluid flow",
                Msg.bool(fluidEnabled) + " \u00A78\u2502 \u00A77max/s \u00A7e" + fluidMax));
        sender.sendMessage(Msg.row("Falling blocks",
                Msg.bool(fallingEnabled) + " \u00A78\u2502 \u00A77max/chunk/s \u00A7e" + fallingMax));
        sender.sendMessage(Msg.row("TNT explosions",
                Msg.bool(explosionEnabled) + " \u00A78\u2502 \u00A77max TNT/chunk \u00A7e" + maxTnt));
        sender.sendMessage(Msg.row("Log detections",
                Msg.bool(logDetections) + " \u00A78\u2502 \u00A77notify admins " + Msg.bool(notifyAdmins)));
    }

    private void executeStats(CommandSender sender) {
        // Unlike info, stats needs a live module because the detection count exists only in
        // memory.
        AntiLagMachineModule module = module();
        if (module == null) {
            Msg.err(sender, "Anti-Lag Machine is disabled or not loaded.");
            return;
        }
        Msg.header(sender, "Anti-Lag Machine Stats");
        sender.sendMessage(Msg.row("Total detections", "\u00A7e" + module.totalDetections()));
    }

    private void executeReload(CommandSender sender) {
        // The module manager's boolean result drives the message; false covers both a failed
        // reload and a disabled module.
        boolean ok = plugin.moduleManager().reload("anti-lag-machine");
        if (ok) {
            Msg.ok(sender, "Anti-Lag Machine reloaded successfully.");
        } else {
            Msg.err(sender, "Reload failed or module is disabled.");
        }
    }

    private void sendHelp(CommandSender sender) {
        Msg.header(sender, "/px lagmachine");
        Msg.cmd(sender, "/px lagmachine info",   "Detection types, limits, and actions");
        Msg.cmd(sender, "/px lagmachine stats",  "Total detections since server start");
        Msg.cmd(sender, "/px lagmachine reload", "Reload the module");
    }

    /**
     * Returns null unless the manager's entry under "anti-lag-machine" is an AntiLagMachineModule
     * and is currently enabled, so callers need only one null check.
     */
    private AntiLagMachineModule module() {
        Object o = plugin.moduleManager().all().get("anti-lag-machine");
        return (o instanceof AntiLagMachineModule && ((AntiLagMachineModule) o).isEnabled())
                ? (AntiLagMachineModule) o : null;
    }
}
