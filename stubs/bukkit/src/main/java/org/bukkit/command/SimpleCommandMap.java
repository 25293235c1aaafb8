// Stand-in for the Bukkit/Paper server API (not the real product), written from the plug-in's callers.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Command labels (names, aliases, "prefix:name") to commands; dispatches command lines. */
public class SimpleCommandMap implements CommandMap {
    /**
     * Starts empty; Bukkit's map registers its built-in commands when it is constructed.
     */
    protected final Map<String, Command> knownCommands = new LinkedHashMap<>();

    @Override public boolean register(String fallbackPrefix, Command command) { return register(command.getName(), fallbackPrefix, command); }

    @Override public boolean register(String label, String fallbackPrefix, Command command) {
        label = label.toLowerCase(Locale.ROOT).trim();
        fallbackPrefix = fallbackPrefix.toLowerCase(Locale.ROOT).trim();
        boolean registered = register(label, command, false, fallbackPrefix);
        for (String alias : command.getAliases()) register(alias.toLowerCase(Locale.ROOT), command, true, fallbackPrefix);
        if (!registered) command.setLabel(fallbackPrefix + ":" + label);
        return registered;
    }

    private boolean register(String label, Command command, boolean isAlias, String fallbackPrefix) {
        knownCommands.put(fallbackPrefix + ":" + label, command);
        if (knownCommands.containsKey(label) && (isAlias || knownCommands.get(label).getLabel().equals(label))) return false;
        knownCommands.put(label, command);
        return true;
    }

    @Override public boolean dispatch(CommandSender sender, String commandLine) {
        String[] parts = commandLine.trim().split(" ", -1);
        if (parts.length == 0 || parts[0].isEmpty()) return false;
        String sentLabel = parts[0].toLowerCase(Locale.ROOT);
        Command target = getCommand(sentLabel);
        if (target == null) return false;
        // Exceptions from execute pass through unwrapped here; Bukkit wraps them in
        // CommandException.
        target.execute(sender, sentLabel, Arrays.copyOfRange(parts, 1, parts.length));
        return true;
    }

    @Override public Command getCommand(String name) { return knownCommands.get(name.toLowerCase(Locale.ROOT)); }

    @Override public List<String> tabComplete(CommandSender sender, String cmdLine) {
        int space = cmdLine.indexOf(' ');
        if (space == -1) {
            List<String> out = new ArrayList<>();
            // Lists every label with a slash; Bukkit skips commands the sender lacks permission
            // for and adds the slash only for players.
            for (String label : knownCommands.keySet()) if (label.startsWith(cmdLine.toLowerCase(Locale.ROOT))) out.add("/" + label);
            Collections.sort(out);
            return out;
        }
        Command target = getCommand(cmdLine.substring(0, space));
        if (target == null) return null;
        String[] args = cmdLine.substring(space + 1).split(" ", -1);
        return target.tabComplete(sender, cmdLine.substring(0, space), args);
    }

    public Map<String, Command> getKnownCommands() { return knownCommands; }
}
