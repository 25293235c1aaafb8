// Stand-in for the Velocity proxy (not the real product): its command system.
package examplehost.velocity;

import com.velocitypowered.api.command.Command;
import com.velocitypowered.api.command.CommandManager;
import com.velocitypowered.api.command.CommandMeta;
import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.command.SimpleCommand;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;

/** Commands by alias; a SimpleCommand gets the words after the alias as its arguments. */
final class StandInCommandManager implements CommandManager {

    private record Meta(List<String> aliases, Object plugin) implements CommandMeta {}

    private record Invocation(CommandSource source, String[] arguments) implements SimpleCommand.Invocation {}

    private final Map<String, Command> commands = new ConcurrentHashMap<>();

    @Override
    public CommandMeta.Builder metaBuilder(String alias) {
        List<String> aliases = new ArrayList<>(List.of(alias));
        Object[] plugin = new Object[1];
        return new CommandMeta.Builder() {
            @Override public CommandMeta.Builder aliases(String... more) { aliases.addAll(List.of(more)); return this; }
            @Override public CommandMeta.Builder plugin(Object owner) { plugin[0] = owner; return this; }
            @Override public CommandMeta build() { return new Meta(List.copyOf(aliases), plugin[0]); }
        };
    }

    @Override
    public void register(CommandMeta meta, Command command) {
        for (String alias : ((Meta) meta).aliases()) commands.put(alias.toLowerCase(Locale.ROOT), command);
    }

    /** Runs a command line (without the slash); false when no command has that alias. */
    boolean execute(CommandSource source, String line) {
        String[] words = line.trim().split(" +");
        Command command = commands.get(words[0].toLowerCase(Locale.ROOT));
        if (command == null) return false;
        // Only a SimpleCommand is run here; a command of another kind is matched but never
        // executed, and the call still returns true, whereas Velocity runs its other command kinds
        // too.
        if (command instanceof SimpleCommand simple) {
            Invocation invocation = new Invocation(source, Arrays.copyOfRange(words, 1, words.length));
            if (!simple.hasPermission(invocation)) {
                source.sendMessage(Component.text("You do not have permission to run this command."));
                return true;
            }
            simple.execute(invocation);
        }
        return true;
    }
}
