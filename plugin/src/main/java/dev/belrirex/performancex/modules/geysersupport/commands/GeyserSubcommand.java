/*
 * Handles the geyser subcommand of the plugin's root command: execute sends the first argument,
 * matched case-insensitively, to the help, info, list or reload handlers, and tabComplete offers
 * the same four words filtered by prefix. The info and list handlers read from the
 * GeyserSupportModule given to the constructor and print only a notice when that module reports
 * itself disabled. Reload does not call that instance; it goes through the plugin's module manager
 * under the id geyser-support.
 */
package dev.belrirex.performancex.modules.geysersupport.commands;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.commands.Subcommand;
import dev.belrirex.performancex.modules.geysersupport.GeyserSupportModule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.bukkit.command.CommandSender;

public final class GeyserSubcommand implements Subcommand {
    private static final List<String> SUB_ARGS = Arrays.asList("info", "list", "reload", "help");

    private final PerformanceXPlugin plugin;
    private final GeyserSupportModule module;

    public GeyserSubcommand(PerformanceXPlugin plugin, GeyserSupportModule module) {
        this.plugin = plugin;
        this.module = module;
    }

    @Override public String name() { return "geyser"; }
    @Override public String permission() { return "performancex.command.geyser"; }
    @Override public String usage() { return "geyser <info|list|reload|help>"; }

    @Override
    public void execute(CommandSender sender, String[] args) {
        // No argument and an explicit help both show the help text; args[0] is only read when the
        // array is non-empty, so an empty array never indexes out of bounds.
        if (args.length == 0 || "help".equalsIgnoreCase(args[0])) {
            sendHelp(sender);
            return;
        }
        // Lowercased once so "INFO" and "info" both match the exact-equals checks below; arguments
        // after the first are ignored.
        String sub = args[0].toLowerCase();
        if ("info".equals(sub)) {
            executeInfo(sender);
        } else if ("list".equals(sub)) {
            executeList(sender);
        } else if ("reload".equals(sub)) {
            executeReload(sender);
        } else {
            sender.sendMessage("§cUnknown subcommand. Use /px geyser help.");
        }
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String[] args) {
        // Only the first argument position gets suggestions, and lowercasing what was typed lets
        // "RE" match reload.
        if (args.length == 1) {
            String prefix = args[0].toLowerCase();
            List<String> out = new ArrayList<>();
            for (String s : SUB_ARGS) {
                if (s.startsWith(prefix)) { out.add(s); }
            }
            return out;
        }
        return Collections.emptyList();
    }

    private void executeInfo(CommandSender sender) {
        if (!module.isEnabled()) {
            sender.sendMessage("§c[GeyserSupport] Module is disabled.");
            return;
        }

        sender.sendMessage("§b§l--- Geyser Support Info ---");
        sender.sendMessage("§7Detection method: §e" + module.detectionMethod());
        sender.sendMessage("§7Bedrock players online: §a" + module.bedrockCount());
        sender.sendMessage("§7Hidden entities (cap): §e" + module.hiddenEntityCount());
    }

    private void executeList(CommandSender sender) {
        if (!module.isEnabled()) {
            sender.sendMessage("§c[GeyserSupport] Module is disabled.");
            return;
        }

        // An empty list gets one notice instead of a header that would read (0) with nothing under
        // it.
        List<String> names = module.bedrockPlayerNames();
        if (names.isEmpty()) {
            sender.sendMessage("§7[GeyserSupport] No Bedrock players currently online.");
            return;
        }

        sender.sendMessage("§b§l--- Bedrock Players (" + names.size() + ") ---");
        for (String name : names) {
            sender.sendMessage("  §8- §f" + name);
        }
    }

    private void executeReload(CommandSender sender) {
        // Reloads by module id through the manager rather than on the held module, and a false
        // result gets a single message covering both a failed reload and a disabled module.
        boolean ok = plugin.moduleManager().reload("geyser-support");
        if (ok) {
            sender.sendMessage("§a[GeyserSupport] Module reloaded successfully.");
        } else {
            sender.sendMessage("§c[GeyserSupport] Reload failed or module is disabled.");
        }
    }

    /**
     * Lists three of the four SUB_ARGS entries; help itself is not listed.
     */
    private void sendHelp(CommandSender sender) {
        sender.sendMessage("§b§l--- Geyser Support Commands ---");
        sender.sendMessage("§e/px geyser info §7— Detection method, bedrock player count, hidden entity count");
        sender.sendMessage("§e/px geyser list §7— List all currently online Bedrock players");
        sender.sendMessage("§e/px geyser reload §7— Reload the module configuration");
    }
}
