/*
 * Reports the plugin version, the server platform and Minecraft version, and enabled and total
 * counts for modules and integrations. It fills one placeholder map and sends five message keys in
 * turn with it. If the update-checker module is present, enabled and reports a newer version, a
 * fixed coloured notice follows.
 */
package dev.belrirex.performancex.commands.sub;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.commands.Subcommand;
import dev.belrirex.performancex.modules.updatechecker.UpdateCheckerModule;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

public final class VersionSubcommand implements Subcommand {

    private final PerformanceXPlugin plugin;

    public VersionSubcommand(PerformanceXPlugin plugin) {
        this.plugin = plugin;
    }

    @Override public String name() { return "version"; }
    @Override public String permission() { return "performancex.command.version"; }
    @Override public String usage() { return "version"; }

    @Override
    public void execute(CommandSender sender, String[] args) {
        // One map serves all five lines, so any message template can use any of the seven
        // placeholders.
        Map<String, Object> ph = new HashMap<>();
        ph.put("version", plugin.getDescription().getVersion());
        ph.put("platform", plugin.versionInfo().platform().name());
        ph.put("mc", plugin.versionInfo().raw());
        // Paired with the total below, for example 7 of 10 modules enabled.
        ph.put("modules-on", plugin.moduleManager().countEnabled());
        ph.put("modules-total", plugin.moduleManager().all().size());
        ph.put("integrations-on", plugin.integrationManager().countEnabled());
        ph.put("integrations-total", plugin.integrationManager().all().size());
        plugin.messageManager().send(sender, "version.line1", ph);
        plugin.messageManager().send(sender, "version.line2", ph);
        plugin.messageManager().send(sender, "version.line3", ph);
        plugin.messageManager().send(sender, "version.line4", ph);
        plugin.messageManager().send(sender, "version.discord", ph);

        // Show an update notice when the update checker has found a newer version
        Object checkerObj = plugin.moduleManager().all().get("update-checker");
        // The instanceof test also covers a missing entry (null) or a different type, so the cast
        // below cannot fail.
        if (checkerObj instanceof UpdateCheckerModule) {
            UpdateCheckerModule checker = (UpdateCheckerModule) checkerObj;
            // The notice needs both checks, and the latest version is shown with a "v" prefix.
            if (checker.isEnabled() && checker.isUpdateAvailable()) {
                // Built from ChatColor codes and sent straight to the sender, so unlike the lines
                // above it does not go through the message manager or its message keys.
                sender.sendMessage(ChatColor.GOLD + "" + ChatColor.BOLD + "[!] " +
                        ChatColor.YELLOW + "Update available: " +
                        ChatColor.WHITE + "v" + checker.latestVersion() +
                        ChatColor.GRAY + " → https://modrinth.com/plugin/3mt5csmO");
            }
        }
    }
}
