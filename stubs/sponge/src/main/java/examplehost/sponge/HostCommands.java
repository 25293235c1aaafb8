// Stand-in for the Sponge command manager (Sponge host): aliases to registered commands, console and player causes.
package examplehost.sponge;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.kyori.adventure.text.Component;

import org.spongepowered.api.command.Command;
import org.spongepowered.api.command.CommandCause;
import org.spongepowered.api.command.exception.CommandException;
import org.spongepowered.plugin.PluginContainer;

final class HostCommands {

    private final HostServer server;
    private final Map<String, Command> byAlias = new LinkedHashMap<>();

    HostCommands(HostServer server) { this.server = server; }

    void register(PluginContainer plugin, Command command, String alias, String... aliases) {
        // Only the plain aliases are stored, and a later command with the same alias replaces the
        // earlier one; Sponge also makes each command reachable as pluginid:alias.
        byAlias.put(alias.toLowerCase(Locale.ROOT), command);
        for (String other : aliases) byAlias.put(other.toLowerCase(Locale.ROOT), command);
        server.print("host", plugin.metadata().id() + " registered /" + alias);
    }

    CommandCause console() {
        return new CommandCause() {
            @Override public void sendMessage(Component message) { server.print("console", HostServer.plain(message)); }
            @Override public boolean hasPermission(String permission) { return true; }
        };
    }

    /** Runs "/name arguments" for the cause; errors go back to the cause as the host would show them. */
    void dispatch(CommandCause cause, String line) {
        String body = line.startsWith("/") ? line.substring(1).trim() : line.trim();
        String[] split = body.split("\\s+", 2);
        Command command = byAlias.get(split[0].toLowerCase(Locale.ROOT));
        if (command == null) {
            cause.sendMessage(Component.text("Unknown command: /" + split[0]));
            return;
        }
        try {
            command.process(cause, split.length > 1 ? split[1] : "");
        } catch (CommandException e) {
            cause.sendMessage(e.componentMessage());
        } catch (Throwable t) {
            cause.sendMessage(Component.text("An error occurred while running /" + split[0] + ": " + t));
        }
    }
}
