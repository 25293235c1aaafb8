// Stand-in for PlaceholderAPI (not the real product), written from the plug-in's callers.
package me.clip.placeholderapi;

import java.util.Arrays;
import java.util.List;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/** The plug-in named PlaceholderAPI: answers {@code /papi parse <player|me> <text>}. */
public final class PlaceholderAPIPlugin extends JavaPlugin {

    @Override
    public void onEnable() {
        Command papi = new Command("papi", "PlaceholderAPI", "/papi parse <player|me> <text>", List.of("placeholderapi")) {
            @Override public boolean execute(CommandSender sender, String label, String[] args) {
                // No permission is checked before parsing, whereas PlaceholderAPI itself requires
                // placeholderapi.parse for this subcommand.
                if (args.length < 3 || !"parse".equalsIgnoreCase(args[0])) {
                    sender.sendMessage("Usage: " + getUsage());
                    return true;
                }
                OfflinePlayer target = "me".equalsIgnoreCase(args[1]) && sender instanceof Player
                        ? (Player) sender : getServer().getPlayerExact(args[1]);
                if (target == null) {
                    sender.sendMessage("Failed to find player: " + args[1]);
                    return true;
                }
                sender.sendMessage(PlaceholderAPI.setPlaceholders(target, String.join(" ", Arrays.copyOfRange(args, 2, args.length))));
                return true;
            }
        };
        commandMap().register("placeholderapi", papi);
    }

    /** Paper exposes the server's command map as Server#getCommandMap. */
    private CommandMap commandMap() {
        try {
            return (CommandMap) getServer().getClass().getMethod("getCommandMap").invoke(getServer());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("server has no command map", e);
        }
    }
}
