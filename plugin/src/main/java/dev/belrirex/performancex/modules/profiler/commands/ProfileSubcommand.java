/*
 * Handles the profile subcommand by checking that no profiling session is running, reading an
 * optional duration argument and asking the profiler module to start a session for the sender,
 * then reporting whether it started.
 */
package dev.belrirex.performancex.modules.profiler.commands;

import dev.belrirex.performancex.commands.Subcommand;
import dev.belrirex.performancex.modules.profiler.PerformanceProfilerModule;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

/**
 * {@code /px profile [seconds]} — starts a profiling session
 * for the given number of seconds (default 30, clamped to 5-300).
 */
public final class ProfileSubcommand implements Subcommand {

    private final PerformanceProfilerModule profiler;

    public ProfileSubcommand(PerformanceProfilerModule profiler) {
        this.profiler = profiler;
    }

    @Override
    public String name()
    {
        return "profile";
    }

    @Override
    public String permission() {
        return "performancex.command.debug";
    }

    @Override
    public String usage() {
        return "profile [seconds]";
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        // This is checked before the argument is parsed, so a busy profiler rejects even a
        // malformed duration.
        if (profiler.isProfiling()) {
            sender.sendMessage(ChatColor.RED
                    + "A profile session is already running. Wait for it to finish.");
            return;
        }
        // Used when no argument is given.
        int seconds = 30;
        if (args.length > 0) {
            try {
                // Out-of-range values are clamped rather than rejected, so "2" becomes 5 and "900"
                // becomes 300. Text that is not a number, or too large for an int, throws and ends
                // the command without starting anything.
                seconds = Integer.parseInt(args[0]);
                if (seconds < 5)
                    seconds = 5;
                if (seconds > 300)
                    seconds = 300;
            } catch (NumberFormatException e) {
                sender.sendMessage(
                        ChatColor.RED + "Invalid duration. Usage: /px profile [5-300]");
                return;
            }
        }
        // The confirmation shows the clamped value, not the raw argument.
        boolean started = profiler.startSession(sender, seconds);
        if (started) {
            sender.sendMessage(ChatColor.YELLOW + "◆ " + ChatColor.WHITE
                    + "Profiling for " + ChatColor.BOLD + seconds + "s" + ChatColor.RESET + ChatColor.GRAY
                    + " — results will be sent when complete.");
        } else {
            sender.sendMessage(ChatColor.RED + "Failed to start profile session.");
        }
    }
}
