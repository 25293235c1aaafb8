/*
 * Handles the display sub-command by dispatching on the first argument, compared
 * case-insensitively, to a place, remove or list handler. Each handler reads or changes the
 * hologram map held by the owning PerformanceDisplayModule and reports the result to the sender.
 * Placing needs a player sender, because the hologram position comes from that player's location.
 * Tab completion offers the three actions for the first argument, and the current hologram names
 * for the second argument of remove.
 */
package dev.belrirex.performancex.modules.perfdisplay;

import dev.belrirex.performancex.commands.Subcommand;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Sub-command for {@code /px display} that places/removes holograms
 * and lists all currently placed ones.
 *
 * <pre>
 * /px display place [name]   — place a hologram 1.5 blocks above the player's location
 * /px display remove <name>  — remove a named hologram
 * /px display list           — list all placed holograms
 * </pre>
 */
final class PerformanceDisplaySubcommand implements Subcommand {

    /**
     * Owning module; every hologram lookup, placement and removal goes through it, so this class
     * keeps no hologram state of its own.
     */
    private final PerformanceDisplayModule module;

    PerformanceDisplaySubcommand(PerformanceDisplayModule module) {
        this.module = module;
    }

    @Override public String name() { return "display"; }

    @Override public String permission() { return "performancex.display"; }

    @Override public String usage() { return "display <place|remove|list> [name]"; }

    // ------------------------------------------------------------------
    // Execution
    // ------------------------------------------------------------------

    @Override
    public void execute(CommandSender sender, String[] args) {
        if (args.length == 0) {
            // usage() also feeds the unknown-action message below, so both show the same text.
            sender.sendMessage(ChatColor.YELLOW + "Usage: /px " + usage());
            return;
        }

        // Lowercasing makes the action case-insensitive, so "PLACE" and "place" both reach
        // handlePlace; arguments after the name are ignored by every handler.
        switch (args[0].toLowerCase()) {
            case "place" -> handlePlace(sender, args);
            case "remove" -> handleRemove(sender, args);
            case "list" -> handleList(sender);
            default -> sender.sendMessage(ChatColor.RED + "Unknown sub-action. Usage: /px " + usage());
        }
    }

    private void handlePlace(CommandSender sender, String[] args) {
        // Only a Player has a location to place at, so console and other senders are refused
        // before any name is chosen.
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.RED + "Only players can place holograms.");
            return;
        }

        String name;
        if (args.length >= 2) {
            // An explicit name is used as given, without lowercasing, so names that differ only in
            // case count as different names.
            name = args[1];
        } else {
            // Auto-numbered
            int n = 1;
            while (module.holograms().containsKey("hologram-" + n)) n++;
            // The loop picks the lowest free number. For example, with hologram-1 and hologram-3
            // present it tries 1, finds it taken, and stops at hologram-2.
            name = "hologram-" + n;
        }

        // Generated names never contain dots or spaces, so only a typed name can fail this check;
        // it runs before anything is placed.
        if (name.contains(".") || name.contains(" ")) {
            sender.sendMessage(ChatColor.RED + "Hologram name must not contain dots or spaces.");
            return;
        }

        // Raises the position 1.5 blocks above the player's feet. For example, a player standing
        // at Y 64.0 gives Y 65.5.
        Location loc = player.getLocation().add(0, 1.5, 0);
        module.placeHologram(name, loc);
        sender.sendMessage(ChatColor.GREEN + "Hologram '" + name + "' placed at "
                + loc.getWorld().getName() + " "
                + String.format("%.1f", loc.getX()) + " "
                + String.format("%.1f", loc.getY()) + " "
                + String.format("%.1f", loc.getZ()) + ".");
    }

    private void handleRemove(CommandSender sender, String[] args) {
        if (args.length < 2) {
            sender.sendMessage(ChatColor.RED + "Usage: /px display remove <name>");
            return;
        }
        String name = args[1];
        // removeHologram reports whether a hologram with that exact name existed, which picks the
        // success or the not-found message.
        if (module.removeHologram(name)) {
            sender.sendMessage(ChatColor.GREEN + "Hologram '" + name + "' removed.");
        } else {
            sender.sendMessage(ChatColor.RED + "No hologram named '" + name + "' found.");
        }
    }

    private void handleList(CommandSender sender) {
        Map<String, HologramEntry> map = module.holograms();
        if (map.isEmpty()) {
            sender.sendMessage(ChatColor.YELLOW + "No holograms placed. Use /px display place to create one.");
            return;
        }

        // The size in the header matches the number of lines sent below, since both come from the
        // same map; the listing follows that map's own iteration order.
        sender.sendMessage(ChatColor.GOLD + "Placed holograms (" + map.size() + "):");
        for (Map.Entry<String, HologramEntry> e : map.entrySet()) {
            Location loc = e.getValue().location;
            sender.sendMessage(ChatColor.GRAY + "  " + ChatColor.WHITE + e.getKey()
                    + ChatColor.GRAY + " — " + loc.getWorld().getName() + " "
                    + String.format("%.1f", loc.getX()) + " "
                    + String.format("%.1f", loc.getY()) + " "
                    + String.format("%.1f", loc.getZ()));
        }
    }

    // ------------------------------------------------------------------
    // Tab-complete
    // ------------------------------------------------------------------

    @Override
    public List<String> tabComplete(CommandSender sender, String[] args) {
        if (args.length == 1) {
            // Matching ignores case, so "RE" completes to "remove", and an empty argument returns
            // all three actions.
            return filterPrefix(Arrays.asList("place", "remove", "list"), args[0]);
        }
        if (args.length == 2 && "remove".equalsIgnoreCase(args[0])) {
            // Copies the name set into a new list before filtering it.
            return filterPrefix(new ArrayList<>(module.holograms().keySet()), args[1]);
        }
        return new ArrayList<>();
    }

    /**
     * Keeps the options whose lowercase form starts with the lowercase prefix, and returns them in
     * their original case and order.
     */
    private static List<String> filterPrefix(List<String> options, String prefix) {
        List<String> out = new ArrayList<>();
        String lower = prefix.toLowerCase();
        for (String s : options) {
            if (s.toLowerCase().startsWith(lower)) out.add(s);
        }
        return out;
    }
}
