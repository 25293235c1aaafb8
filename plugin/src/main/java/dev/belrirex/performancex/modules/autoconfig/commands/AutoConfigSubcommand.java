/*
 * Routes the first argument of /px autoconfig to the auto-config module. run and preview both call
 * the manual-config analysis, benchmark uses benchmark results, and confirm applies what was
 * analysed. No argument, or help, prints the usage list. Matching ignores case, and tab completion
 * offers only the fixed options that start with the typed first argument.
 */
package dev.belrirex.performancex.modules.autoconfig.commands;

import dev.belrirex.performancex.commands.Subcommand;
import dev.belrirex.performancex.core.Msg;
import dev.belrirex.performancex.modules.autoconfig.AutoConfigModule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

/**
 * {@code /px autoconfig} — runs a hardware analysis and previews the changes.
 * Use {@code /px autoconfig confirm} to apply.
 */
public final class AutoConfigSubcommand implements Subcommand {

    /**
     * Candidates for tab completion of the first argument; they mirror the branches in execute.
     */
    private static final String[] COMPLETIONS = {"run", "benchmark", "preview", "confirm", "help"};

    private final AutoConfigModule module;

    public AutoConfigSubcommand(AutoConfigModule module) {
        this.module = module;
    }

    @Override public String name() { return "autoconfig"; }
    @Override public String permission() { return "performancex.command.autoconfig"; }
    @Override public String usage() { return "autoconfig <run|benchmark|preview|confirm|help>"; }

    @Override
    public void execute(CommandSender sender, String[] args) {
        if (args.length == 0 || args[0].equalsIgnoreCase("help")) {
            sendHelp(sender);
            return;
        }
        // The argument is lower-cased once so each branch can compare exactly, e.g. "Confirm" and
        // "CONFIRM" both reach confirmAndApply; the error message still echoes the raw argument.
        final String sub = args[0].toLowerCase();
        if ("run".equals(sub)) {
            module.runWithManualConfig(sender);
        } else if ("benchmark".equals(sub)) {
            module.runWithBenchmark(sender);
        } else if ("preview".equals(sub)) {
            // Makes the same call as run, so preview and run behave identically; applying only
            // happens through confirm.
            module.runWithManualConfig(sender); // preview-only — no apply
        } else if ("confirm".equals(sub)) {
            module.confirmAndApply(sender);
        } else {
            Msg.err(sender, "Unknown subcommand " + ChatColor.WHITE + args[0]
                    + ChatColor.RED + ". Use " + ChatColor.YELLOW
                    + "/px autoconfig help" + ChatColor.RED + ".");
        }
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String[] args) {
        // Only the first argument is completed, and deeper positions get an empty list. Example:
        // typing "c" yields [confirm], and an empty string yields all five options.
        if (args.length != 1) return Collections.emptyList();
        final String pfx = args[0].toLowerCase();
        final List<String> out = new ArrayList<>();
        for (String opt : COMPLETIONS) if (opt.startsWith(pfx)) out.add(opt);
        return out;
    }

    private void sendHelp(CommandSender sender) {
        Msg.header(sender, "/px autoconfig");
        Msg.cmd(sender, "/px autoconfig run",       "Analyse with manual hardware config and preview changes");
        Msg.cmd(sender, "/px autoconfig benchmark", "Analyse with latest benchmark results and preview changes");
        Msg.cmd(sender, "/px autoconfig preview",   "Preview changes without applying (same as run)");
        Msg.cmd(sender, "/px autoconfig confirm",   "Apply the previously previewed configuration");
        Msg.cmd(sender, "/px autoconfig help",      "Show this help message");
    }
}
