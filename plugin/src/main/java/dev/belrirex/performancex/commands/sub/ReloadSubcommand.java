/*
 * Handles the reload subcommand. With no argument it reloads the configuration, the messages and
 * all modules. With a module id it reloads the configuration and messages, then only that module.
 * Ids are looked up lower-cased in the module manager's map, whose keys also feed tab completion.
 */
package dev.belrirex.performancex.commands.sub;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.commands.Subcommand;
import dev.belrirex.performancex.core.module.Module;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.CommandSender;

public final class ReloadSubcommand implements Subcommand {

    private final PerformanceXPlugin plugin;

    public ReloadSubcommand(PerformanceXPlugin plugin) {
        this.plugin = plugin;
    }

    @Override public String name() { return "reload"; }
    @Override public String permission() { return "performancex.command.reload"; }
    @Override public String usage() { return "reload [module]"; }

    @Override
    public void execute(CommandSender sender, String[] args) {
        // No argument means a full reload: config and message files are reloaded ahead of the
        // modules themselves.
        if (args.length == 0) {
            plugin.configManager().reload();
            plugin.messageManager().reload();
            plugin.moduleManager().reloadAll();
            plugin.messageManager().send(sender, "command.reload-all", Collections.emptyMap());
            return;
        }
        // The lookup is lower-cased, so "Item-Despawn" finds a key only if that key is stored
        // lower-case.
        String id = args[0].toLowerCase();
        Module m = (Module) plugin.moduleManager().all().get(id);
        Map<String, Object> ph = new HashMap<>();
        ph.put("module", id);
        // For an unknown id nothing is reloaded, and the typed id is echoed back through the
        // module placeholder.
        if (m == null) {
            plugin.messageManager().send(sender, "command.reload-unknown", ph);
            return;
        }
        plugin.configManager().reload();
        plugin.messageManager().reload();
        m.reload();
        plugin.messageManager().send(sender, "command.reload-one", ph);
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String[] args) {
        // Suggestions are given only for the first argument. For example, prefix "it" keeps
        // "item-despawn" and drops "mob-despawn".
        if (args.length != 1) return Collections.emptyList();
        String prefix = args[0].toLowerCase();
        List<String> out = new ArrayList<>();
        for (String id : plugin.moduleManager().all().keySet()) {
            if (id.startsWith(prefix)) out.add(id);
        }
        return out;
    }
}
