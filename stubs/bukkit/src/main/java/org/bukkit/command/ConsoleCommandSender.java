// Stand-in for the Bukkit/Paper server API (not the real product), written from the plug-in's callers.
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {}
