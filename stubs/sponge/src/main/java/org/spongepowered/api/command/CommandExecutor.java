// Stand-in for SpongeAPI (Sponge host): only the members PerformanceX calls, see README "Stand-ins".
package org.spongepowered.api.command;

import org.spongepowered.api.command.exception.CommandException;
import org.spongepowered.api.command.parameter.CommandContext;

@FunctionalInterface
public interface CommandExecutor {
    CommandResult execute(CommandContext context) throws CommandException;
}
