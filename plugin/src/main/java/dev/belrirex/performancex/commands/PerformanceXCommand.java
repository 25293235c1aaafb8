/*
 * Dispatches /px subcommands from a map keyed by lowercase name, kept in registration order. With
 * no arguments it runs "version" or a fallback message, and "help" prints a categorised listing.
 * Any other first argument is looked up, checked against the subcommand's permission, and executed
 * with that argument removed. Tab completion follows the same path: the first argument is filtered
 * by prefix and permission, and later arguments go to the matched subcommand.
 */
package dev.belrirex.performancex.commands;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.TextUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

/**
 * Root dispatcher for /px. Delegates to registered {@link Subcommand}s.
 */
public final class PerformanceXCommand implements CommandExecutor, TabCompleter {

    private final PerformanceXPlugin plugin;
    /**
     * Keys are lowercased on put and remove, and the first argument is lowercased on lookup, so
     * matching is case-insensitive. Registering an existing name replaces the entry but keeps its
     * original position.
     */
    private final Map<String, Subcommand> subs = new LinkedHashMap<>();

    public PerformanceXCommand(PerformanceXPlugin plugin) {
        this.plugin = plugin;
    }

    public void register(Subcommand sub) {
        subs.put(sub.name().toLowerCase(), sub);
    }

    public void unregister(String name) {
        subs.remove(name.toLowerCase());
    }

    /**
     * Returns the live map, so changes made through it affect dispatch directly.
     */
    public Map<String, Subcommand> subs() { return subs; }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // A bare /px runs the version subcommand with an empty argument array, or falls back to
        // the version.line1 message when none is registered.
        if (args.length == 0) {
            // Default: show version
            Subcommand version = subs.get("version");
            if (version != null) version.execute(sender, new String[0]);
            else {
                Map<String, Object> ph = new HashMap<>(2);
                ph.put("version", plugin.getDescription().getVersion());
                plugin.messageManager().send(sender, "version.line1", ph);
            }
            return true;
        }

        // "help" → show full help listing
        if (args[0].equalsIgnoreCase("help")) {
            // "help" is caught before the map lookup, so a subcommand registered as "help" is
            // never reached here.
            sendHelp(sender);
            return true;
        }

        Subcommand sub = subs.get(args[0].toLowerCase());
        if (sub == null) {
            plugin.messageManager().send(sender, "command.unknown", Collections.emptyMap());
            return true;
        }

        // A null permission means any sender may run the subcommand.
        if (sub.permission() != null && !sender.hasPermission(sub.permission())) {
            plugin.messageManager().send(sender, "command.no-permission", Collections.emptyMap());
            return true;
        }

        // Drops the subcommand name: "/px clear mobs" passes ["mobs"] to the clear subcommand, and
        // "/px clear" passes an empty array.
        String[] rest = new String[args.length - 1];
        System.arraycopy(args, 1, rest, 0, rest.length);
        // Throwable is caught so a failing subcommand is logged with its stack trace and the
        // method still returns true, which keeps Bukkit from printing the usage text.
        try {
            sub.execute(sender, rest);
        } catch (Throwable t) {
            plugin.getLogger().warning("Subcommand " + sub.name() + " threw: " + t);
            t.printStackTrace();
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command cmd, String alias, String[] args) {
        // An empty first argument gives the prefix "", which matches every subcommand the sender
        // is allowed to use.
        if (args.length == 1) {
            String prefix = args[0].toLowerCase();
            List<String> out = new ArrayList<>();
            for (Map.Entry<String, Subcommand> e : subs.entrySet()) {
                if (!e.getKey().startsWith(prefix)) continue;
                String perm = e.getValue().permission();
                if (perm != null && !sender.hasPermission(perm)) continue;
                out.add(e.getKey());
            }
            return out;
        }
        Subcommand sub = subs.get(args[0].toLowerCase());
        if (sub == null) return Collections.emptyList();
        // Drops the first argument, as onCommand does, before handing completion to the
        // subcommand.
        String[] rest = new String[args.length - 1];
        System.arraycopy(args, 1, rest, 0, rest.length);
        return sub.tabComplete(sender, rest);
    }

    private void sendHelp(CommandSender sender) {
        // Eight struck-through spaces on each side draw a rule line around the title.
        final String ph = "        ";
        String gradientPx = TextUtil.toLegacy(
            "<dark_gray><strikethrough>" + ph + "</strikethrough> "
            + "<gradient:#5B8CFF:#9B6BFF><bold>PerformanceX</bold></gradient>"
            + " <gray>Help <dark_gray><strikethrough>" + ph + "</strikethrough>");

        sender.sendMessage("");
        sender.sendMessage(gradientPx);

        // Each entry: {header}, {name}, {name}, ...
        String[][][] categories = {
            {{"§e§lCore"},         {"version"}, {"modules"}, {"reload"}, {"enable"}, {"disable"}},
            {{"§e§lPerformance"},  {"monitor"}, {"status"},  {"debug"},  {"benchmark"}, {"speedtest"}},
            {{"§e§lClear & Limits"},
                {"clear"}, {"clearmobs"}, {"entities"}, {"hoppers"}, {"collision"},
                {"tiles"}, {"farm"}, {"chunks"}, {"lagmachine"}, {"lagactions"},
                {"mobai"}, {"redstone"}, {"spawns"}, {"tickspeed"}, {"merge"},
                {"despawn"}, {"mobdespawn"}},
            {{"§e§lBlock Logger"}, {"log"}, {"inspect"}},
            {{"§e§lWorld"},        {"pregen"}, {"timer"}},
            {{"§e§lServer"},       {"backup"}, {"restore"}, {"restart"}, {"notify"}, {"webhook"}},
            {{"§e§lLogs"},         {"logs"}},
        };

        // Records which names were printed under a category, so the "Other" pass below does not
        // print them again.
        Set<String> shown = new HashSet<>();
        for (String[][] cat : categories) {
            String lbl = cat[0][0];
            List<String> lines = new ArrayList<>();
            for (int i = 1; i < cat.length; i++) {
                String name = cat[i][0];
                Subcommand sub = subs.get(name);
                // Listed names that are not registered, or that the sender lacks permission for,
                // are skipped without notice.
                if (sub != null && (sub.permission() == null || sender.hasPermission(sub.permission()))) {
                    lines.add("§e/px " + sub.usage());
                    shown.add(name);
                }
            }
            // A category with no visible entries is left out, header included.
            if (lines.isEmpty()) continue;
            sender.sendMessage("  §8┌ " + lbl);
            for (String line : lines) sender.sendMessage("  §8│  §7" + line);
        }

        // Any registered commands not covered above
        List<String> extras = new ArrayList<>();
        // Registered subcommands outside every category are listed under "Other", in registration
        // order, with the same permission filter.
        for (Subcommand s : subs.values()) {
            if (shown.contains(s.name())) continue;
            if (s.permission() != null && !sender.hasPermission(s.permission())) continue;
            extras.add("§e/px " + s.usage());
        }
        if (!extras.isEmpty()) {
            sender.sendMessage("  §8┌ §e§lOther");
            for (String e : extras) sender.sendMessage("  §8│  §7" + e);
        }

        // The footer is always sent, even when the sender can see no commands.
        sender.sendMessage("  §8└ §7Type §e/px <command> help §7for detailed usage.");
        sender.sendMessage("");
    }
}
