/*
 * Handles the enable subcommand, the mirror of disable. It checks the id against the module
 * manager's registry and calls enable. Only on a reported change does it persist modules.<id> =
 * true and save the config. Tab completion suggests registered ids by prefix.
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

public final class EnableSubcommand implements Subcommand {

    private final PerformanceXPlugin plugin;

    public EnableSubcommand(PerformanceXPlugin plugin) { this.plugin = plugin; }

    @Override public String name() { return "enable"; }
    @Override public String permission() { return "performancex.command.module"; }
    @Override public String usage() { return "enable <module>"; }

    @Override
    public void execute(CommandSender sender, String[] args) {
        // A bare enable with no module name only gets the usage error built from usage().
        if (args.length == 0) {
            plugin.messageManager().send(sender, "error.usage", Collections.singletonMap("usage", usage()));
            return;
        }
        // The lookup uses the lower-cased argument, so the registry keys must be lower case for
        // any match.
        String id = args[0].toLowerCase();
        Map<String, Object> ph = new HashMap<String, Object>();
        ph.put("module", id);
        if (!plugin.moduleManager().all().containsKey(id)) {
            plugin.messageManager().send(sender, "command.reload-unknown", ph);
            return;
        }
        // The boolean result picks both whether the config is saved and which reply is sent; false
        // means no write and the module-already message.
        boolean changed = plugin.moduleManager().enable(id);
        if (changed) {
            plugin.getConfig().set("modules." + id, true);
            plugin.saveConfig();
        }
        plugin.messageManager().send(sender,
                changed ? "command.module-enabled" : "command.module-already", ph);
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String[] args) {
        // Completion applies only while the first argument is being typed.
        if (args.length != 1) return Collections.emptyList();
        String prefix = args[0].toLowerCase();
        List<String> out = new ArrayList<String>();
        for (String id : plugin.moduleManager().all().keySet()) {
            if (id.startsWith(prefix)) out.add(id);
        }
        return out;
    }
}
