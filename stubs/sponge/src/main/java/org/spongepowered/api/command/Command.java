// Stand-in for SpongeAPI (Sponge host): only the members PerformanceX calls, see README "Stand-ins".
package org.spongepowered.api.command;

import org.spongepowered.api.command.exception.CommandException;
import org.spongepowered.api.command.parameter.Parameter;

public interface Command {

    /** Runs the command for the cause with the text after its alias. */
    CommandResult process(CommandCause cause, String arguments) throws CommandException;

    static Builder builder() { return new ParameterizedCommand.Builder(); }

    interface Parameterized extends Command {}

    interface Builder {
        Builder executor(CommandExecutor executor);
        Builder addParameter(Parameter parameter);
        Builder addChild(Parameterized child, String... aliases);
        Builder permission(String permission);
        Parameterized build();
    }
}
