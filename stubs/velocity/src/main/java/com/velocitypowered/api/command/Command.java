// Stand-in for the Velocity proxy API (not the real product).
package com.velocitypowered.api.command;

/** A command registered with the CommandManager. */
public interface Command {
}
