/*
 * Handles the benchmark subcommand. execute uses the first argument to choose between help text, a
 * full or quick run on the module, and a replay of the module's last stored report. tabComplete
 * offers the same four keywords. All run state lives in the module: this class checks isRunning
 * before starting a run and reads getLastReport, but keeps no state beyond the module reference.
 */
package dev.belrirex.performancex.modules.benchmark.commands;

import dev.belrirex.performancex.commands.Subcommand;
import dev.belrirex.performancex.core.Msg;
import dev.belrirex.performancex.modules.benchmark.BenchmarkModule;
import dev.belrirex.performancex.modules.benchmark.BenchmarkReport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.command.CommandSender;

/** {@code /px benchmark &lt;run|quick|results|help&gt;} */
public final class BenchmarkSubcommand implements Subcommand {

    private static final String[] COMPLETIONS = { "run", "quick", "results", "help" };

    private final BenchmarkModule module;

    public BenchmarkSubcommand(final BenchmarkModule module) {
        this.module = module;
    }

    @Override public String name()       { return "benchmark"; }
    @Override public String permission() { return "performancex.command.benchmark"; }
    @Override public String usage()      { return "benchmark <run|quick|results|help>"; }

    @Override
    public void execute(final CommandSender sender, final String[] args) {
        // An empty argument list goes to help, so args[0] is read below only when at least one
        // argument exists.
        if (args.length == 0 || args[0].equalsIgnoreCase("help")) {
            sendHelp(sender);
            return;
        }

        // Lower-casing makes the keywords case-insensitive, so "RUN" and "Run" both start a full
        // benchmark; an unknown word is echoed back in the error.
        switch (args[0].toLowerCase()) {
            case "run" -> {
                if (module.isRunning()) {
                    Msg.err(sender, "A benchmark is already running.");
                    return;
                }
                module.start(sender, false);
                Msg.ok(sender, "Full benchmark started — results appear as each test completes.");
            }
            case "quick" -> {
                if (module.isRunning()) {
                    Msg.err(sender, "A benchmark is already running.");
                    return;
                }
                // The boolean passed to start selects the quick variant: false for run, true here.
                module.start(sender, true);
                Msg.ok(sender, "Quick benchmark started (CPU + RAM only).");
            }
            case "results" -> {
                final BenchmarkReport last = module.getLastReport();
                // There is no report until a benchmark has produced one, so this branch is the
                // normal outcome right after enabling.
                if (last == null) {
                    Msg.err(sender, "No benchmark results yet. Run §e/px benchmark run§c first.");
                    return;
                }
                module.sendResults(sender, last);
            }
            default -> Msg.err(sender, "Unknown subcommand §f" + args[0] + "§c. Use §e/px benchmark help§c.");
        }
    }

    @Override
    public List<String> tabComplete(final CommandSender sender, final String[] args) {
        // Only the first argument is completed, by prefix: for example "r" yields run and results.
        // Any later argument gets an empty list.
        if (args.length == 1) {
            final String prefix = args[0].toLowerCase();
            final List<String> out = new ArrayList<>();
            for (final String c : COMPLETIONS) if (c.startsWith(prefix)) out.add(c);
            return out;
        }
        return Collections.emptyList();
    }

    private void sendHelp(final CommandSender sender) {
        Msg.header(sender, "/px benchmark");
        Msg.cmd(sender, "/px benchmark run",     "Full benchmark (CPU, RAM, disk, network)");
        Msg.cmd(sender, "/px benchmark quick",   "Quick benchmark (CPU + RAM only)");
        Msg.cmd(sender, "/px benchmark results", "Show results from the last benchmark run");
    }
}
