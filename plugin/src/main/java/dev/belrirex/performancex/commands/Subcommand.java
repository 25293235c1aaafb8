package dev.belrirex.performancex.commands;

import java.util.Collections;
import java.util.List;

import org.bukkit.command.CommandSender;

/**
 * One /px subcommand, registered with {@link PerformanceXCommand#register(Subcommand)}.
 */
public interface Subcommand {
    /** The name typed after /px; matched case-insensitively. */
    String name();

    /** Permission needed to run it, or null when every sender may. */
    String permission();

    /** Usage text shown after "/px " in help and error messages. */
    String usage();

    /** Runs the subcommand; {@code args} excludes the subcommand name. */
    void execute(CommandSender sender, String[] args);

    /** Completions for {@code args} (the subcommand name excluded); none by default. */
    default List<String> tabComplete(CommandSender sender, String[] args) {
        return Collections.emptyList();
    }
}
