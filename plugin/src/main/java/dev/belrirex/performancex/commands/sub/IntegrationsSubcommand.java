/*
 * Lists every integration held by the plugin's integration manager. A header gives the enabled
 * count over the total, then one line per integration follows in alphabetical id order, marked
 * enabled or not. An optional first argument filters the rows by substring. Tab completion
 * suggests ids by prefix, sorted.
 */
package dev.belrirex.performancex.commands.sub;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.commands.Subcommand;
import dev.belrirex.performancex.core.integration.Integration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

/**
 * {@code /px integrations} — displays each optional-plugin integration and
 * whether it is enabled.
 */
public final class IntegrationsSubcommand implements Subcommand {

    private final PerformanceXPlugin plugin;

    public IntegrationsSubcommand(PerformanceXPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public String name() {
        return "integrations";
    }

    @Override
    public String permission() {
        return "performancex.admin";
    }

    @Override
    public String usage() {
        return "integrations [filter]";
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        // When no integration manager is present, execute and tabComplete both stop before calling
        // it.
        if (plugin.integrationManager() == null) {
            sender.sendMessage(ChatColor.RED + "Integration manager is not available.");
            return;
        }

        String filter = args.length > 0 ? args[0].toLowerCase() : null;
        Map<String, Integration> all = plugin.integrationManager().all();
        // The active count and the total come from the full map, so a filter narrows only the
        // listed rows, not the header numbers.
        int active = plugin.integrationManager().countEnabled();

        sender.sendMessage(ChatColor.DARK_GRAY + "         "
                + ChatColor.AQUA + ChatColor.BOLD + "PerformanceX"
                + ChatColor.GRAY + " Integrations         ");
        sender.sendMessage(ChatColor.GRAY + "Active: " + ChatColor.GREEN + active
                + ChatColor.GRAY + " / " + ChatColor.WHITE + all.size());
        sender.sendMessage("");

        // Sort alphabetically.
        List<String> sortedIds = new ArrayList<>(all.keySet());
        // Sorting a copied list of the keys gives alphabetical output regardless of the map's own
        // iteration order.
        java.util.Collections.sort(sortedIds);

        for (String id : sortedIds) {
            // The filter matches anywhere in the id, so "an" keeps every id containing those
            // letters; tab completion, by contrast, matches only prefixes.
            if (filter != null && !id.contains(filter)) {
                continue;
            }
            // The id comes from the map's own key set, so this lookup finds an entry.
            Integration ig = all.get(id);
            if (ig.isEnabled()) {
                sender.sendMessage(ChatColor.GREEN + "  ✔ " + ChatColor.WHITE + id);
            } else {
                sender.sendMessage(ChatColor.GRAY + "  ✗ " + id);
            }
        }
        sender.sendMessage("");
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String[] args) {
        // Suggestions require the manager, and they are offered only for the single filter
        // argument.
        if (args.length == 1 && plugin.integrationManager() != null) {
            String prefix = args[0].toLowerCase();
            List<String> out = new ArrayList<>();
            for (String id : plugin.integrationManager().all().keySet()) {
                if (id.startsWith(prefix)) {
                    out.add(id);
                }
            }
            java.util.Collections.sort(out);
            return out;
        }
        return Collections.emptyList();
    }
}
