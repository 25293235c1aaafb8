/*
 * Handles the inspect subcommand, which sets a player's inspect mode on the block-logger module to
 * on or off, or flips it. It first checks that the block-logger module is registered and enabled,
 * then that the sender is an in-game player. With no argument it reads the player's current state
 * with isInspecting; with an argument it uses the keyword. It then writes the result through
 * setInspecting and reports it. Tab completion offers the two keywords that match the typed
 * prefix.
 */
package dev.belrirex.performancex.modules.blocklogger.commands;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.commands.Subcommand;
import dev.belrirex.performancex.core.Msg;
import dev.belrirex.performancex.modules.blocklogger.BlockLoggerModule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public final class InspectSubcommand implements Subcommand {

    private final PerformanceXPlugin  plugin;
    private final BlockLoggerModule   module;

    public InspectSubcommand(PerformanceXPlugin plugin, BlockLoggerModule module) {
        this.plugin = plugin;
        this.module = module;
    }

    @Override public String name()       { return "inspect"; }
    @Override public String permission() { return "performancex.command.inspect"; }
    @Override public String usage()      { return "inspect [on|off]"; }

    @Override
    public void execute(CommandSender sender, String[] args) {
        // The module is looked up under the key block-logger on every call. A missing entry, an
        // object of another type and a disabled module all end with the same error, and this check
        // runs before the sender type is checked.
        var mod = plugin.moduleManager().all().get("block-logger");
        if (!(mod instanceof BlockLoggerModule bl) || !bl.isEnabled()) {
            Msg.err(sender, "Block Logger is not enabled. Check config.yml.");
            return;
        }
        if (!(sender instanceof Player p)) {
            Msg.err(sender, "Inspect mode is only available in-game.");
            return;
        }

        boolean enable;
        // Only the no-argument form reads the current state. The keywords set the state outright,
        // so repeating on still calls setInspecting with true.
        if (args.length == 0) {
            // Toggle
            enable = !module.isInspecting(p);
        } else if ("on".equalsIgnoreCase(args[0])) {
            enable = true;
        } else if ("off".equalsIgnoreCase(args[0])) {
            enable = false;
        } else {
            Msg.err(sender, "Usage: §e/px inspect [on|off]");
            return;
        }

        module.setInspecting(p, enable);
        if (enable) {
            Msg.ok(sender, "Inspect mode §aON§a. Click any block to view its history.");
            Msg.info(sender, "Run §e/px inspect off §7or log out to disable.");
        } else {
            Msg.info(sender, "Inspect mode §cOFF§7.");
        }
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String[] args) {
        if (args.length == 1) {
            String pfx = args[0].toLowerCase();
            List<String> out = new ArrayList<>();
            // The prefix is lowercased first, so typing O completes to both on and off.
            for (String o : List.of("on", "off")) if (o.startsWith(pfx)) out.add(o);
            return out;
        }
        return Collections.emptyList();
    }
}
