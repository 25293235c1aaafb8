// Stand-in for the Velocity proxy API (not the real product).
package com.velocitypowered.api.command;

/** Built by the CommandManager: the names a command answers to and the plug-in that owns it. */
public interface CommandMeta {
    interface Builder {
        Builder aliases(String... aliases);

        Builder plugin(Object plugin);

        CommandMeta build();
    }
}
