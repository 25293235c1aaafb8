// Stand-in for the Velocity proxy API (not the real product).
package com.velocitypowered.api.command;

import java.util.List;

/** A command that receives its arguments split on spaces. */
public interface SimpleCommand extends Command {
    void execute(Invocation invocation);

    default boolean hasPermission(Invocation invocation) { return true; }

    default List<String> suggest(Invocation invocation) { return List.of(); }

    interface Invocation {
        CommandSource source();

        String[] arguments();
    }
}
