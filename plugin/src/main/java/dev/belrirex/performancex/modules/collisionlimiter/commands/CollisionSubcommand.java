/*
 * Handles the collision subcommand by lowercasing the first argument and dispatching to help,
 * info, lagmode, status or reload, with help for no argument and an error line for anything else.
 * info and status read the disable_collisions and lag_aware values from the module config, while
 * the live lag-mode state comes from the module itself. lagmode calls the module's activate or
 * deactivate methods, which re-sweep all loaded entities, and reload goes through the module
 * manager. Each action that needs the module looks it up first and stops with a message unless it
 * is an enabled CollisionLimiterModule. Tab completion offers the top-level words and, after
 * lagmode, on and off.
 */
package dev.belrirex.performancex.modules.collisionlimiter.commands;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.commands.Subcommand;
import dev.belrirex.performancex.modules.collisionlimiter.CollisionLimiterModule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * {@code /px collision} subcommand — collision limiter controls.
 *
 * <p>Subcommands:
 * <ul>
 *   <li>{@code info} — show current collision config and disabled entity types</li>
 *   <li>{@code lagmode on|off} — activate/deactivate aggressive lag-mode (force-disable collisions)</li>
 *   <li>{@code status} — show current lag mode state and which entity types have collisions disabled</li>
 *   <li>{@code reload} — reload the module</li>
 *   <li>{@code help} — show command help</li>
 * </ul>
 * </p>
 */
public final class CollisionSubcommand implements Subcommand {

    /**
     * Section-sign colour codes; HEADER and LINE frame every multi-line reply.
     */
    private static final String HEADER   = "§6§l[§e PerformanceX §6§l»§e Collision Limiter §6§l]";
    private static final String LINE     = "§8§m--------------------------------------------";
    /**
     * Completion suggestions appear in this list order.
     */
    private static final List<String> TAB_TOP    = Collections.unmodifiableList(Arrays.asList("info", "lagmode", "status", "reload", "help"));
    private static final List<String> TAB_LAGMODE = Collections.unmodifiableList(Arrays.asList("on", "off"));

    private final PerformanceXPlugin plugin;

    public CollisionSubcommand(final PerformanceXPlugin plugin) {
        this.plugin = plugin;
    }

    @Override public String name()       { return "collision"; }
    @Override public String permission() { return "performancex.command.collision"; }
    @Override public String usage()      { return "collision <info|lagmode <on|off>|status|reload|help>"; }

    @Override
    public void execute(final CommandSender sender, final String[] args) {
        // With no arguments the help text is shown.
        if (args.length == 0) { sendHelp(sender); return; }

        // The subcommand is lowercased, so INFO and info behave the same.
        final String sub = args[0].toLowerCase();
        if ("help".equals(sub)) { sendHelp(sender); return; }
        if ("info".equals(sub)) { executeInfo(sender); return; }
        if ("lagmode".equals(sub)) { executeLagMode(sender, args); return; }
        if ("status".equals(sub)) { executeStatus(sender); return; }
        if ("reload".equals(sub)) { executeReload(sender); return; }

        sender.sendMessage("§cUnknown subcommand. Use §e/px collision help§c.");
    }

    @Override
    public List<String> tabComplete(final CommandSender sender, final String[] args) {
        // The first word is completed from the top-level list; on/off are offered only in the
        // second position, and only after lagmode in any case.
        if (args.length == 1) return filterPrefix(TAB_TOP, args[0]);
        if (args.length == 2 && "lagmode".equals(args[0].toLowerCase())) {
            return filterPrefix(TAB_LAGMODE, args[1]);
        }
        return Collections.emptyList();
    }

    // -------------------------------------------------------------------------
    // Subcommand implementations
    // -------------------------------------------------------------------------

    private void executeInfo(final CommandSender sender) {
        final CollisionLimiterModule mod = module();
        if (mod == null) {
            sender.sendMessage("§cThe Collision Limiter module is not enabled.");
            return;
        }

        // Values are read from the module config rather than from the module's fields.
        final FileConfiguration cfg =
                plugin.configManager().getModuleConfig("collision-limiter");

        final ConfigurationSection dc =
                cfg.getConfigurationSection("disable_collisions");
        final ConfigurationSection lag =
                cfg.getConfigurationSection("lag_aware");

        // With no disable_collisions section each of these flags shows as Disabled.
        final boolean armorStands   = dc != null && dc.getBoolean("armor_stands", true);
        final boolean itemFrames    = dc != null && dc.getBoolean("item_frames", true);
        final boolean droppedItems  = dc != null && dc.getBoolean("dropped_items", true);
        final boolean projectiles   = dc != null && dc.getBoolean("projectiles", true);
        final boolean lagEnabled    = lag != null && lag.getBoolean("enabled", true);
        // The threshold defaults to 16.0 when the section or key is missing, and is shown without
        // validation.
        final double lagThreshold   = lag != null ? lag.getDouble("tps_threshold", 16.0) : 16.0;

        sender.sendMessage(HEADER);
        sender.sendMessage(LINE);
        sender.sendMessage("§e Disabled collision types:");
        sender.sendMessage("  §e Armor stands   §f" + boolColor(armorStands));
        sender.sendMessage("  §e Item frames    §f" + boolColor(itemFrames));
        sender.sendMessage("  §e Dropped items  §f" + boolColor(droppedItems));
        sender.sendMessage("  §e Projectiles    §f" + boolColor(projectiles));
        sender.sendMessage(LINE);
        sender.sendMessage("§e Lag-aware        §f" + boolColor(lagEnabled));
        // The threshold line is printed only when lag-aware is on.
        if (lagEnabled) {
            sender.sendMessage("§e  TPS threshold  §f" + lagThreshold);
        }
        // Lag mode is read live from the module, not from config.
        sender.sendMessage("§e Lag mode active  §f" + (mod.isLagModeActive() ? "§cYES §7(aggressive disable)" : "§aNO"));
        sender.sendMessage(LINE);
        sender.sendMessage("§7Use §e/px collision help§7 for all commands.");
    }

    private void executeLagMode(final CommandSender sender, final String[] args) {
        final CollisionLimiterModule mod = module();
        if (mod == null) {
            sender.sendMessage("§cThe Collision Limiter module is not enabled.");
            return;
        }
        // A bare lagmode with no toggle only prints usage.
        if (args.length < 2) {
            sender.sendMessage("§cUsage: §e/px collision lagmode <on|off>");
            return;
        }

        // The toggle is case-insensitive; any value other than on or off falls through to the
        // usage line.
        final String toggle = args[1].toLowerCase();
        if ("on".equals(toggle)) {
            // activateLagMode sweeps every loaded entity before the confirmation is sent.
            mod.activateLagMode();
            sender.sendMessage(HEADER);
            sender.sendMessage("§aCollision lag mode §lactivated§a.");
            sender.sendMessage("§7All mob collisions are now aggressively disabled.");
            sender.sendMessage("§7Use §e/px collision lagmode off§7 to revert.");
        } else if ("off".equals(toggle)) {
            mod.deactivateLagMode();
            sender.sendMessage(HEADER);
            sender.sendMessage("§aCollision lag mode §ldeactivated§a.");
            sender.sendMessage("§7Collisions reverted to standard configured rules.");
        } else {
            sender.sendMessage("§cUsage: §e/px collision lagmode <on|off>");
        }
    }

    private void executeStatus(final CommandSender sender) {
        final CollisionLimiterModule mod = module();
        if (mod == null) {
            sender.sendMessage("§cThe Collision Limiter module is not enabled.");
            return;
        }

        final FileConfiguration cfg =
                plugin.configManager().getModuleConfig("collision-limiter");
        final ConfigurationSection dc =
                cfg.getConfigurationSection("disable_collisions");

        // Only these four flags are listed; the boat and minecart settings do not appear in the
        // status output.
        final boolean armorStands  = dc != null && dc.getBoolean("armor_stands", true);
        final boolean itemFrames   = dc != null && dc.getBoolean("item_frames", true);
        final boolean droppedItems = dc != null && dc.getBoolean("dropped_items", true);
        final boolean projectiles  = dc != null && dc.getBoolean("projectiles", true);
        final boolean lagActive    = mod.isLagModeActive();

        sender.sendMessage(HEADER);
        sender.sendMessage(LINE);
        sender.sendMessage("§e Lag mode active    §f" + (lagActive ? "§c§lYES" : "§aNO"));
        sender.sendMessage("§e Entity types with collisions currently disabled:");

        // The list is empty only when all four flags are false and lag mode is off, e.g. armor
        // stands false, frames false, items false, projectiles false, not lagging gives "None".
        final List<String> disabled = new ArrayList<String>();
        if (armorStands)  disabled.add("Armor Stands");
        if (itemFrames)   disabled.add("Item Frames");
        if (droppedItems) disabled.add("Dropped Items");
        if (projectiles)  disabled.add("Projectiles");
        if (lagActive)    disabled.add("§cAll mobs (lag mode)");

        if (disabled.isEmpty()) {
            sender.sendMessage("  §7None (all collisions enabled)");
        } else {
            for (int i = 0; i < disabled.size(); i++) {
                sender.sendMessage("  §c• §f" + disabled.get(i));
            }
        }
        sender.sendMessage(LINE);
    }

    /**
     * Reload does not look up the module first, and the success line is sent once
     * moduleManager().reload returns.
     */
    private void executeReload(final CommandSender sender) {
        sender.sendMessage(HEADER);
        sender.sendMessage("§eReloading Collision Limiter...");
        plugin.moduleManager().reload("collision-limiter");
        sender.sendMessage("§aCollision Limiter reloaded successfully.");
    }

    private void sendHelp(final CommandSender sender) {
        sender.sendMessage(HEADER);
        sender.sendMessage(LINE);
        sender.sendMessage("§6/px collision info           §7— Show config & lag-aware settings");
        sender.sendMessage("§6/px collision lagmode on      §7— Activate aggressive lag mode");
        sender.sendMessage("§6/px collision lagmode off     §7— Deactivate lag mode");
        sender.sendMessage("§6/px collision status          §7— Show live state & disabled types");
        sender.sendMessage("§6/px collision reload          §7— Reload config from disk");
        sender.sendMessage("§6/px collision help            §7— Show this help message");
        sender.sendMessage(LINE);
    }

    // -------------------------------------------------------------------------
    // Helpers
    // -------------------------------------------------------------------------

    private CollisionLimiterModule module() {
        // The module is looked up by its ID and returned only if it is an enabled
        // CollisionLimiterModule, otherwise null.
        final Object o = plugin.moduleManager().all().get(CollisionLimiterModule.ID);
        return (o instanceof CollisionLimiterModule && ((CollisionLimiterModule) o).isEnabled())
                ? (CollisionLimiterModule) o : null;
    }

    private static String boolColor(final boolean value) {
        return value ? "§aEnabled" : "§cDisabled";
    }

    private static List<String> filterPrefix(final List<String> options, final String prefix) {
        // A null or empty prefix returns a mutable copy of every option rather than the
        // unmodifiable constant.
        if (prefix == null || prefix.isEmpty()) return new ArrayList<String>(options);
        final String lower = prefix.toLowerCase();
        final List<String> out = new ArrayList<String>();
        // Matching is a case-insensitive prefix test; e.g. "re" keeps only reload, and "L" keeps
        // only lagmode.
        for (int i = 0; i < options.size(); i++) {
            if (options.get(i).toLowerCase().startsWith(lower)) out.add(options.get(i));
        }
        return out;
    }
}
