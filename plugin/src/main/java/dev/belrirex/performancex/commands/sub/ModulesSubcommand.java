/*
 * Sends the module list through the message manager. A header comes first, then one entry per
 * registered module with its id, display name and an ON or OFF state, then a footer with the
 * enabled count over the total. Rows follow the iteration order of the module manager's map, and
 * nothing is changed.
 */
package dev.belrirex.performancex.commands.sub;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.commands.Subcommand;
import dev.belrirex.performancex.core.module.Module;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.command.CommandSender;

public final class ModulesSubcommand implements Subcommand {

    private final PerformanceXPlugin plugin;

    public ModulesSubcommand(PerformanceXPlugin plugin) { this.plugin = plugin; }

    @Override public String name() { return "modules"; }
    @Override public String permission() { return "performancex.command.modules"; }
    @Override public String usage() { return "modules"; }

    @Override
    public void execute(CommandSender sender, String[] args) {
        plugin.messageManager().send(sender, "modules.header", Collections.<String, Object>emptyMap());
        for (Module m : plugin.moduleManager().all().values()) {
            // A fresh placeholder map is built for each module so one row's values never carry
            // into the next; LinkedHashMap keeps the insertion order.
            Map<String, Object> ph = new LinkedHashMap<String, Object>();
            ph.put("id", m.id());
            ph.put("name", m.displayName());
            ph.put("state", m.isEnabled() ? "<green>ON" : "<red>OFF");
            plugin.messageManager().send(sender, "modules.entry", ph);
        }
        Map<String, Object> ph = new LinkedHashMap<String, Object>();
        // The footer takes the enabled count from the manager and the total from the registry
        // map's size.
        ph.put("on", plugin.moduleManager().countEnabled());
        ph.put("total", plugin.moduleManager().all().size());
        plugin.messageManager().send(sender, "modules.footer", ph);
    }
}
