/*
 * Handles the disable subcommand. It checks a module id against the module manager's registry and
 * asks the manager to disable it. Only when that call reports a change does it write modules.<id>
 * = false to the plugin config and save it, so the choice survives a restart. Tab completion
 * offers the registered ids that start with the typed prefix.
 */
package dev.belrirex.performancex.commands.sub;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.commands.Subcommand;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.CommandSender;

public final class DisableSubcommand implements Subcommand {

    private final PerformanceXPlugin plugin;

    public DisableSubcommand(PerformanceXPlugin plugin) { this.plugin = plugin; }

    @Override public String name() { return "disable"; }
    @Override public String permission() { return "performancex.command.module"; }
    @Override public String usage() { return "disable <module>"; }

    @Override
    public void execute(CommandSender sender, String[] args) {
        // With no argument, only the usage error is sent, filled with the text from usage().
        if (args.length == 0) {
            plugin.messageManager().send(sender, "error.usage", Collections.singletonMap("usage", usage()));
            return;
        }
        // The id is lower-cased before the registry lookup and before it is used as the config
        // key, so only ids stored in lower case can ever match.
        String id = args[0].toLowerCase();
        Map<String, Object> ph = new HashMap<String, Object>();
        ph.put("module", id);
        if (!plugin.moduleManager().all().containsKey(id)) {
            plugin.messageManager().send(sender, "command.reload-unknown", ph);
            return;
        }
        // The config is written only when disable reports a change; an already disabled module
        // leaves the file untouched and gets the module-already message instead.
        boolean changed = plugin.moduleManager().disable(id);
        if (changed) {
            plugin.getConfig().set("modules." + id, false);
            plugin.saveConfig();
        }
        plugin.messageManager().send(sender,
                changed ? "command.module-disabled" : "command.module-already", ph);
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String[] args) {
        // Only the first argument is completed; anything later gets an empty list.
        if (args.length != 1) return Collections.emptyList();
        String prefix = args[0].toLowerCase();
        List<String> out = new ArrayList<String>();
        for (String id : plugin.moduleManager().all().keySet()) {
            if (id.startsWith(prefix)) out.add(id);
        }
        return out;
    }
}
