/*
 * Serves /px tiles. It finds the throttler module by ID on every call and refuses to act unless
 * the module is enabled. The first argument, defaulting to info, is routed to a read-only report
 * of the last sweep's counts, a config reload or help text. Tab completion offers the same four
 * words by prefix.
 */
package dev.belrirex.performancex.modules.tileentitythrottler.commands;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.commands.Subcommand;
import dev.belrirex.performancex.core.Msg;
import dev.belrirex.performancex.modules.tileentitythrottler.TileEntityThrottlerModule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.bukkit.command.CommandSender;

/**
 * {@code /px tiles <info|stats|reload|help>} , manage the Tile Entity Throttler at runtime.
 */
public final class TilesSubcommand implements Subcommand {

    private final PerformanceXPlugin plugin;

    public TilesSubcommand(PerformanceXPlugin plugin) {
        this.plugin = plugin;
    }

    @Override public String name() { return "tiles"; }
    @Override public String permission() { return "performancex.command.tiles"; }
    @Override public String usage() { return "tiles <info|stats|reload|help>"; }

    @Override
    public void execute(CommandSender sender, String[] args) {
        // The module is looked up on each call, so the command reflects whether it is enabled at
        // that moment.
        TileEntityThrottlerModule module = getModule();
        if (module == null || !module.isEnabled()) {
            Msg.err(sender, "Tile Entity Throttler is not enabled. Check config.yml.");
            return;
        }

        // Lower-cased so subcommands match case-insensitively; no arguments means info.
        String sub = args.length > 0 ? args[0].toLowerCase() : "info";

        if ("info".equals(sub)) {
            handleInfo(sender, module);
        } else if ("stats".equals(sub)) {
            handleStats(sender, module);
        } else if ("reload".equals(sub)) {
            // The counts shown by info and stats stay from the previous sweep until the restarted
            // task runs again.
            module.reload();
            Msg.ok(sender, "Tile Entity Throttler configuration reloaded.");
        } else if ("help".equals(sub)) {
            sendHelp(sender);
        } else {
            Msg.err(sender, "Unknown subcommand \u00a7f" + sub + "\u00a7c. Use \u00a7e/px tiles help\u00a7c.");
        }
    }

    private void handleInfo(CommandSender sender, TileEntityThrottlerModule module) {
        Msg.header(sender, "Tile Entity Throttler");
        sender.sendMessage(Msg.row("Status", "\u00a7aEnabled"));
        // These figures come from the most recent completed sweep, not a live scan.
        sender.sendMessage(Msg.row("Throttled", "\u00a7e" + module.lastThrottledCount() + " \u00a77tile entities"));
        sender.sendMessage(Msg.row("Active", "\u00a7e" + module.lastActiveCount() + " \u00a77tile entities"));
        Msg.info(sender, "Tile entities far from players are frozen to save CPU.");
        Msg.info(sender, "Configure in \u00a7etile-entity-throttler.yml\u00a77.");
    }

    private void handleStats(CommandSender sender, TileEntityThrottlerModule module) {
        Msg.header(sender, "Tile Entity Stats");
        int throttled = module.lastThrottledCount();
        int active = module.lastActiveCount();
        // The total covers only furnaces counted in the last sweep, not every tile entity.
        int total = throttled + active;
        sender.sendMessage(Msg.row("Throttled last sweep", "\u00a7e" + throttled));
        sender.sendMessage(Msg.row("Active last sweep", "\u00a7e" + active));
        // Skipped when nothing was counted, which also avoids dividing by zero.
        if (total > 0) {
            // Integer division truncates: 1 throttled out of 3 shows 33%.
            int pct = (throttled * 100) / total;
            sender.sendMessage(Msg.row("Throttle rate", "\u00a7e" + pct + "% \u00a77of tracked tiles frozen"));
        }
    }

    private void sendHelp(CommandSender sender) {
        Msg.header(sender, "/px tiles");
        Msg.cmd(sender, "/px tiles info", "Module overview and current stats");
        Msg.cmd(sender, "/px tiles stats", "Detailed throttle statistics");
        Msg.cmd(sender, "/px tiles reload", "Reload configuration");
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String[] args) {
        if (args.length == 1) {
            List<String> opts = Arrays.asList("info", "stats", "reload", "help");
            List<String> result = new ArrayList<>();
            // Lower-cased so matching ignores case; an empty argument matches all four options.
            String pfx = args[0].toLowerCase();
            for (String o : opts) if (o.startsWith(pfx)) result.add(o);
            return result;
        }
        // Only the first argument has completions.
        return Collections.emptyList();
    }

    private TileEntityThrottlerModule getModule() {
        var m = plugin.moduleManager().all().get(TileEntityThrottlerModule.ID);
        // Returns null when the ID is missing or maps to some other module type, which execute
        // reports as not enabled.
        return m instanceof TileEntityThrottlerModule t ? t : null;
    }
}
