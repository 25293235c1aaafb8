// Stand-in for the Bukkit/Paper server API (not the real product), written from the plug-in's callers.
package org.bukkit.command;

import java.util.List;

public interface CommandMap {
    boolean register(String fallbackPrefix, Command command);
    boolean register(String label, String fallbackPrefix, Command command);
    boolean dispatch(CommandSender sender, String commandLine);
    Command getCommand(String name);
    List<String> tabComplete(CommandSender sender, String cmdLine);
}
