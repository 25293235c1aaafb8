/*
 * Handles the /px chunks command. execute looks up the chunk manager module by its registry id and
 * refuses to run unless that module is present and enabled. It then dispatches on the first
 * argument to a handler that prints status, per-world loaded-chunk counts or help, starts a sweep,
 * or reloads the module's config. The handlers only read counters from the module and chunk counts
 * from Bukkit's world list. tabComplete offers the same six words for the first argument.
 */
package dev.belrirex.performancex.modules.chunkmanager.commands;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.commands.Subcommand;
import dev.belrirex.performancex.core.Msg;
import dev.belrirex.performancex.modules.chunkmanager.ChunkManagerModule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public final class ChunksSubcommand implements Subcommand {

    private final PerformanceXPlugin plugin;

    public ChunksSubcommand(PerformanceXPlugin plugin) {
        this.plugin = plugin;
    }

    @Override public String name()       { return "chunks"; }
    @Override public String permission() { return "performancex.command.chunks"; }
    @Override public String usage()      { return "chunks <info|stats|sweep|caps|reload|help>"; }

    @Override
    public void execute(CommandSender sender, String[] args) {
        ChunkManagerModule module = getModule();
        // A missing module and a disabled one both stop here, so every handler below can assume a
        // non-null, enabled module.
        if (module == null || !module.isEnabled()) {
            Msg.err(sender, "Chunk Manager is not enabled. Check config.yml."); return;
        }
        // With no arguments the command behaves as info; the word is lowercased so SWEEP and sweep
        // match alike.
        String sub = args.length > 0 ? args[0].toLowerCase() : "info";
        if      ("info".equals(sub))   handleInfo(sender, module);
        else if ("stats".equals(sub))  handleStats(sender, module);
        else if ("sweep".equals(sub))  handleSweep(sender, module);
        else if ("caps".equals(sub))   handleCaps(sender);
        else if ("reload".equals(sub)) {
            module.reload();
            Msg.ok(sender, "Chunk Manager configuration reloaded.");
        } else if ("help".equals(sub)) {
            sendHelp(sender);
        } else {
            Msg.err(sender, "Unknown subcommand §f" + sub + "§c. Use §e/px chunks help§c.");
        }
    }

    private void handleInfo(CommandSender sender, ChunkManagerModule module) {
        int totalLoaded = 0;
        // Loaded chunks are summed over every world at call time; an empty world list gives 0.
        for (World w : Bukkit.getWorlds()) totalLoaded += w.getLoadedChunks().length;
        Msg.header(sender, "Chunk Manager");
        sender.sendMessage(Msg.row("Status", "§aEnabled"));
        sender.sendMessage(Msg.row("Last sweep freed", "§e" + module.lastUnloadedCount() + " §7chunks"));
        sender.sendMessage(Msg.row("Last blocked loads", "§e" + module.lastBlockedLoads()));
        sender.sendMessage(Msg.row("Currently loaded", "§e" + totalLoaded + " §7chunks across §e" + Bukkit.getWorlds().size() + " §7worlds"));
    }

    private void handleStats(CommandSender sender, ChunkManagerModule module) {
        Msg.header(sender, "Chunk Stats");
        sender.sendMessage(Msg.row("Unloaded last sweep", "§e" + module.lastUnloadedCount()));
        sender.sendMessage(Msg.row("Blocked loads", "§e" + module.lastBlockedLoads()));
        Msg.warn(sender, "Per-world breakdown:");
        for (World w : Bukkit.getWorlds()) {
            sender.sendMessage("    §8· §f" + w.getName() + " §8— §e" + w.getLoadedChunks().length + " §7loaded");
        }
    }

    private void handleSweep(CommandSender sender, ChunkManagerModule module) {
        Msg.warn(sender, "Triggering stale chunk sweep…");
        // The sweep runs on the plugin's global scheduler rather than inline; the completion
        // message is built inside the same task after triggerSweep returns, so it reports the
        // count as the module holds it at that moment.
        plugin.scheduler().runGlobal(new Runnable() {
            @Override public void run() {
                module.triggerSweep();
                Msg.ok(sender, "Sweep complete — unloaded §e" + module.lastUnloadedCount() + " §achunks.");
            }
        });
    }

    private void handleCaps(CommandSender sender) {
        Msg.header(sender, "World Chunk Caps");
        for (World w : Bukkit.getWorlds()) {
            // Only each world's current loaded-chunk count is printed here; the configured limits
            // are named in the closing line by file and key.
            sender.sendMessage("    §8· §f" + w.getName() + " §8— §e" + w.getLoadedChunks().length + " §7loaded");
        }
        Msg.info(sender, "Configure caps in §echunk-manager.yml §7under §eworld_chunk_caps§7.");
    }

    private void sendHelp(CommandSender sender) {
        Msg.header(sender, "/px chunks");
        Msg.cmd(sender, "/px chunks info",   "Module overview and current stats");
        Msg.cmd(sender, "/px chunks stats",  "Detailed per-world chunk statistics");
        Msg.cmd(sender, "/px chunks sweep",  "Trigger an immediate stale chunk sweep");
        Msg.cmd(sender, "/px chunks caps",   "Show configured chunk caps");
        Msg.cmd(sender, "/px chunks reload", "Reload configuration");
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String[] args) {
        // Only the first argument is completed: a prefix such as "s" yields stats and sweep, an
        // empty prefix yields all six, and any later argument yields an empty list.
        if (args.length == 1) {
            List<String> opts = Arrays.asList("info", "stats", "sweep", "caps", "reload", "help");
            List<String> result = new ArrayList<String>();
            String pfx = args[0].toLowerCase();
            for (String o : opts) if (o.startsWith(pfx)) result.add(o);
            return result;
        }
        return Collections.emptyList();
    }

    private ChunkManagerModule getModule() {
        // Modules are looked up by id string; a missing entry or one of another type returns null,
        // which execute reports as not enabled.
        Object m = plugin.moduleManager().all().get("chunk-manager");
        return m instanceof ChunkManagerModule ? (ChunkManagerModule) m : null;
    }
}
