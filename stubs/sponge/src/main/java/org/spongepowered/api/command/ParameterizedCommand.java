// Stand-in for SpongeAPI (Sponge host): only the members PerformanceX calls, see README "Stand-ins".
package org.spongepowered.api.command;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;

import net.kyori.adventure.text.Component;

import org.spongepowered.api.command.exception.CommandException;
import org.spongepowered.api.command.parameter.CommandContext;
import org.spongepowered.api.command.parameter.Parameter;

/** The command tree node built by {@link Command#builder()}: permission, then child by first word, then parameters. */
final class ParameterizedCommand implements Command.Parameterized {

    private final CommandExecutor executor;
    private final List<Parameter.Value<?>> parameters;
    private final Map<String, Command.Parameterized> children;
    private final String permission;

    private ParameterizedCommand(Builder b) {
        this.executor = b.executor;
        this.parameters = List.copyOf(b.parameters);
        this.children = new LinkedHashMap<>(b.children);
        this.permission = b.permission;
    }

    @Override
    public CommandResult process(CommandCause cause, String arguments) throws CommandException {
        if (permission != null && !cause.hasPermission(permission)) {
            throw new CommandException(Component.text("You do not have permission to use this command!"));
        }
        String[] words = arguments.isBlank() ? new String[0] : arguments.trim().split("\\s+");
        if (words.length > 0) {
            Command.Parameterized child = children.get(words[0].toLowerCase(Locale.ROOT));
            if (child != null) {
                return child.process(cause, String.join(" ", Arrays.copyOfRange(words, 1, words.length)));
            }
        }
        Map<Parameter.Value<?>, Object> values = new HashMap<>();
        int next = 0;
        for (Parameter.Value<?> parameter : parameters) {
            if (next >= words.length) {
                throw new CommandException(Component.text("Not enough arguments! Missing <" + parameter.key() + ">"));
            }
            values.put(parameter, parameter.parse(words[next++]));
        }
        if (next < words.length || executor == null) {
            throw new CommandException(Component.text("Unknown or extra argument: "
                    + String.join(" ", Arrays.copyOfRange(words, next, words.length))
                    + (children.isEmpty() ? "" : " (expected one of " + children.keySet() + ")")));
        }
        return executor.execute(new CommandContext() {
            @Override public CommandCause cause() { return cause; }

            @Override
            @SuppressWarnings("unchecked")
            public <T> T requireOne(Parameter.Value<T> parameter) {
                if (!values.containsKey(parameter)) throw new NoSuchElementException(parameter.key());
                return (T) values.get(parameter);
            }
        });
    }

    static final class Builder implements Command.Builder {
        private CommandExecutor executor;
        private final List<Parameter.Value<?>> parameters = new ArrayList<>();
        private final Map<String, Command.Parameterized> children = new LinkedHashMap<>();
        private String permission;

        @Override public Command.Builder executor(CommandExecutor executor) { this.executor = executor; return this; }

        @Override
        public Command.Builder addParameter(Parameter parameter) {
            // Only Parameter.Value is accepted; any other kind of Parameter fails this cast with a
            // ClassCastException. SpongeAPI's builder also takes kinds such as
            // Parameter.Subcommand and Parameter.Multi.
            parameters.add((Parameter.Value<?>) parameter);
            return this;
        }

        @Override
        public Command.Builder addChild(Command.Parameterized child, String... aliases) {
            for (String alias : aliases) children.put(alias.toLowerCase(Locale.ROOT), child);
            return this;
        }

        @Override public Command.Builder permission(String permission) { this.permission = permission; return this; }

        @Override public Command.Parameterized build() { return new ParameterizedCommand(this); }
    }
}
