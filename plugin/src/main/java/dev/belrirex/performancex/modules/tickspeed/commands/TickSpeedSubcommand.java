/*
 * Handles the /px tickspeed command by routing its first argument to a handler and printing
 * coloured reply lines. The info and world handlers only read the "tick-speed" module config: a
 * "defaults" section plus optional "worlds.<name>" sections, where -1 means a value is absent. The
 * get and set handlers work on live worlds. They resolve the target worlds first, then touch those
 * worlds inside a task passed to plugin.scheduler().runGlobal. Server methods that some API
 * versions lack are called by reflection, so a missing method becomes a message or -1 rather than
 * an error. tabComplete suggests values by the same argument positions that execute reads.
 */
package dev.belrirex.performancex.modules.tickspeed.commands;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.commands.Subcommand;
import dev.belrirex.performancex.modules.tickspeed.TickSpeedModule;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.GameRule;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

/**
 * {@code /px tickspeed} — server tick speed controls (view distance, simulation
 * distance, random tick speed).
 */
public final class TickSpeedSubcommand implements Subcommand {

    /**
     * Uses legacy § colour codes; most multi-line replies start with HEADER and LINE.
     */
    private static final String HEADER = "§6§l[§e PerformanceX §6§l»§e Tick Speed §6§l]";
    private static final String LINE   = "§8§m--------------------------------------------";

    /**
     * Used only for tab completion. executeSet checks the same three strings on its own, and
     * applySettingToWorld dispatches on them, so a new type must be added in all three places.
     */
    private static final List<String> SETTING_TYPES = Collections.unmodifiableList(
            Arrays.asList("viewdist", "simdist", "tickspeed"));

    /**
     * Gives access to the config manager, the module manager and the scheduler that the handlers
     * use.
     */
    private final PerformanceXPlugin plugin;

    public TickSpeedSubcommand(PerformanceXPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public String name() {
        return "tickspeed";
    }

    @Override
    public String permission() {
        return "performancex.command.tickspeed";
    }

    @Override
    public String usage() {
        return "tickspeed <info|world <name>|get [world]|set <viewdist|simdist|tickspeed> <value> [world]|apply|reload|help>";
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        // With no arguments at all, the command shows help instead of an error.
        if (args.length == 0) {
            sendHelp(sender);
            return;
        }

        // Lower-casing lets "INFO" or "Set" match, but only the subcommand is normalised here;
        // later arguments keep their case.
        String sub = args[0].toLowerCase();
        if ("help".equals(sub)) {
            sendHelp(sender);
            return;
        }
        if ("info".equals(sub)) {
            executeInfo(sender);
            return;
        }
        if ("world".equals(sub)) {
            executeWorld(sender, args);
            return;
        }
        if ("get".equals(sub)) {
            executeGet(sender, args);
            return;
        }
        if ("set".equals(sub)) {
            executeSet(sender, args);
            return;
        }
        // apply and reload are aliases that both call executeApply.
        if ("apply".equals(sub) || "reload".equals(sub)) {
            executeApply(sender);
            return;
        }

        sender.sendMessage("§cUnknown subcommand. Use §e/px tickspeed help§c.");
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String[] args) {
        // args[0] is the partial first token while the user is still typing it.
        if (args.length == 1) {
            List<String> tops = Arrays.asList("info", "world", "get", "set", "apply", "reload", "help");
            return filterPrefix(tops, args[0]);
        }

        String sub = args[0].toLowerCase();

        // For world and get, only the second token is a world name; later positions get no
        // suggestions.
        if ("world".equals(sub) || "get".equals(sub)) {
            if (args.length == 2) {
                return filterPrefix(worldNames(), args[1]);
            }
            return Collections.emptyList();
        }

        if ("set".equals(sub)) {
            if (args.length == 2) {
                return filterPrefix(SETTING_TYPES, args[1]);
            }
            // The value position has no suggestions, since any non-negative integer is accepted.
            if (args.length == 3) {
                return Collections.emptyList();
            }
            // The fourth token is the optional target world for set.
            if (args.length == 4) {
                return filterPrefix(worldNames(), args[3]);
            }
            return Collections.emptyList();
        }

        return Collections.emptyList();
    }

    // ------------------------------------------------------------------
    // Sub-command implementations
    // ------------------------------------------------------------------

    private void executeInfo(CommandSender sender) {
        // Returns early when the module is missing or disabled, so no config is read.
        TickSpeedModule mod = module();
        if (mod == null) {
            sender.sendMessage("§cThe Tick Speed module is not enabled.");
            return;
        }

        FileConfiguration cfg = plugin.configManager().getModuleConfig("tick-speed");

        ConfigurationSection defaults = cfg.getConfigurationSection("defaults");
        // -1 stands for "section or key absent", and formatInt prints it as "(not set)". A
        // configured negative number is printed the same way.
        int randomTickSpeed    = defaults != null ? defaults.getInt("random_tick_speed", -1)    : -1;
        int viewDistance        = defaults != null ? defaults.getInt("view_distance", -1)        : -1;
        int simulationDistance  = defaults != null ? defaults.getInt("simulation_distance", -1)  : -1;

        ConfigurationSection worlds = cfg.getConfigurationSection("worlds");

        sender.sendMessage(HEADER);
        sender.sendMessage(LINE);
        sender.sendMessage("§e Default random_tick_speed  §f" + formatInt(randomTickSpeed));
        sender.sendMessage("§e Default view_distance       §f" + formatInt(viewDistance));
        sender.sendMessage("§e Default simulation_distance §f" + formatInt(simulationDistance));

        if (worlds != null && !worlds.getKeys(false).isEmpty()) {
            sender.sendMessage(LINE);
            sender.sendMessage("§e Per-world overrides:");
            // getKeys(false) returns only the direct children of "worlds". Each child is treated
            // as a world name, and entries that are not sections are skipped.
            for (String w : worlds.getKeys(false)) {
                ConfigurationSection ws = worlds.getConfigurationSection(w);
                if (ws == null) continue;
                StringBuilder sb = new StringBuilder();
                sb.append("§b  ").append(w).append("§7  ");
                // Only keys stored as integers are listed. For example, a world section holding
                // just view_distance: 12 prints as "vd=12".
                if (ws.isInt("random_tick_speed"))     sb.append("rts=").append(ws.getInt("random_tick_speed")).append("  ");
                if (ws.isInt("view_distance"))         sb.append("vd=").append(ws.getInt("view_distance")).append("  ");
                if (ws.isInt("simulation_distance"))   sb.append("sd=").append(ws.getInt("simulation_distance"));
                sender.sendMessage(sb.toString());
            }
        }
        sender.sendMessage(LINE);
        sender.sendMessage("§7Use §e/px tickspeed help§7 for all commands.");
    }

    private void executeWorld(CommandSender sender, String[] args) {
        TickSpeedModule mod = module();
        if (mod == null) {
            sender.sendMessage("§cThe Tick Speed module is not enabled.");
            return;
        }

        if (args.length < 2) {
            sender.sendMessage("§cUsage: §e/px tickspeed world <worldname>");
            return;
        }

        String worldName = args[1];
        FileConfiguration cfg = plugin.configManager().getModuleConfig("tick-speed");

        ConfigurationSection defaults = cfg.getConfigurationSection("defaults");
        // Looks up the override section by the name the user typed. The world does not have to be
        // loaded, because only config is consulted.
        ConfigurationSection perWorld = cfg.getConfigurationSection("worlds." + worldName);

        // Each key is resolved on its own: the per-world integer wins, then the default, then -1.
        // For example, an override of view_distance 6 with defaults of view_distance 10 and
        // random_tick_speed 3 gives vd=6 and rts=3.
        int rts = (perWorld != null && perWorld.isInt("random_tick_speed"))
                ? perWorld.getInt("random_tick_speed")
                : (defaults != null ? defaults.getInt("random_tick_speed", -1) : -1);

        int vd = (perWorld != null && perWorld.isInt("view_distance"))
                ? perWorld.getInt("view_distance")
                : (defaults != null ? defaults.getInt("view_distance", -1) : -1);

        int sd = (perWorld != null && perWorld.isInt("simulation_distance"))
                ? perWorld.getInt("simulation_distance")
                : (defaults != null ? defaults.getInt("simulation_distance", -1) : -1);

        // True when the override section holds any key, even keys other than the three shown.
        boolean hasOverride = perWorld != null && !perWorld.getKeys(false).isEmpty();

        sender.sendMessage(HEADER);
        sender.sendMessage(LINE);
        sender.sendMessage("§e World               §f" + worldName
                + (hasOverride ? " §a[has overrides]" : " §7[using defaults]"));
        sender.sendMessage("§e random_tick_speed    §f" + formatInt(rts));
        sender.sendMessage("§e view_distance        §f" + formatInt(vd));
        sender.sendMessage("§e simulation_distance  §f" + formatInt(sd));
        sender.sendMessage(LINE);
    }

    private void executeGet(CommandSender sender, String[] args) {
        TickSpeedModule mod = module();
        if (mod == null) {
            sender.sendMessage("§cThe Tick Speed module is not enabled.");
            return;
        }

        // Declared final so the anonymous Runnable below can capture it.
        final World world;
        // An explicit world name takes priority. Otherwise a player's current world is used, and
        // the console must name a world.
        if (args.length >= 2) {
            world = Bukkit.getWorld(args[1]);
            if (world == null) {
                sender.sendMessage("§cWorld not found: §e" + args[1]);
                return;
            }
        } else if (sender instanceof Player) {
            world = ((Player) sender).getWorld();
        } else {
            sender.sendMessage("§cPlease specify a world name: §e/px tickspeed get <world>");
            return;
        }

        // The reads and the reply run inside the scheduled task, so they may happen after this
        // method has returned.
        plugin.scheduler().runGlobal(new Runnable() {
            @Override
            public void run() {
                int rts = getRandomTickSpeed(world);
                int vd  = world.getViewDistance();
                int sd  = getSimulationDistance(world);

                sender.sendMessage(HEADER);
                sender.sendMessage(LINE);
                sender.sendMessage("§e World               §f" + world.getName() + " §7(live Bukkit values)");
                // A negative result from the helper methods means the value could not be read, and
                // text is shown instead of a number.
                sender.sendMessage("§e random_tick_speed    §f" + (rts >= 0 ? rts : "§7unknown"));
                sender.sendMessage("§e view_distance        §f" + vd);
                sender.sendMessage("§e simulation_distance  §f" + (sd >= 0 ? sd : "§7n/a (old server)"));
                sender.sendMessage(LINE);
            }
        });
    }

    private void executeSet(CommandSender sender, String[] args) {
        // This check comes on top of the subcommand permission: set also needs op status or
        // performancex.admin. Unlike the other handlers, set does not check module().
        if (!sender.isOp() && !sender.hasPermission("performancex.admin")) {
            sender.sendMessage("§cYou must be OP to use §e/px tickspeed set§c.");
            return;
        }

        if (args.length < 3) {
            sender.sendMessage("§cUsage: §e/px tickspeed set <viewdist|simdist|tickspeed> <value> [world]");
            return;
        }

        final String settingType = args[1].toLowerCase();

        int value;
        try {
            // Non-numeric text, or a number outside the int range such as 99999999999, throws and
            // is reported as invalid.
            value = Integer.parseInt(args[2]);
        } catch (NumberFormatException e) {
            sender.sendMessage("§cInvalid number: §e" + args[2]);
            return;
        }

        // Zero is accepted. No upper bound is checked here, so a value the server rejects shows up
        // as a per-world failure message from applySettingToWorld.
        if (value < 0) {
            sender.sendMessage("§cValue must be 0 or greater.");
            return;
        }

        final List<World> targets = new ArrayList<World>();
        // A named world limits the change to that one world. Without one, both of the branches
        // below target every loaded world, so players and the console behave the same.
        if (args.length >= 4) {
            World w = Bukkit.getWorld(args[3]);
            if (w == null) {
                sender.sendMessage("§cWorld not found: §e" + args[3]);
                return;
            }
            targets.add(w);
        } else if (sender instanceof Player && args.length < 4) {
            // Apply to all worlds
            targets.addAll(Bukkit.getWorlds());
        } else {
            targets.addAll(Bukkit.getWorlds());
        }

        // The type is validated after the worlds are resolved, so a bad world name is reported
        // before a bad type.
        if (!"viewdist".equals(settingType) && !"simdist".equals(settingType) && !"tickspeed".equals(settingType)) {
            sender.sendMessage("§cUnknown setting type. Use §eviewdist§c, §esimdist§c, or §etickspeed§c.");
            return;
        }

        // value is effectively final, which lets the Runnable capture it without a copy.
        plugin.scheduler().runGlobal(new Runnable() {
            @Override
            public void run() {
                StringBuilder applied = new StringBuilder();
                for (int i = 0; i < targets.size(); i++) {
                    World w = targets.get(i);
                    // Failures are reported per world inside applySettingToWorld; only the names
                    // of worlds that succeeded are collected.
                    boolean success = applySettingToWorld(w, settingType, value, sender);
                    if (success) {
                        if (applied.length() > 0) applied.append(", ");
                        applied.append(w.getName());
                    }
                }
                // If no world succeeded, the sender sees only the per-world error messages and no
                // summary.
                if (applied.length() > 0) {
                    sender.sendMessage("§aApplied §e" + settingType + "=" + value + "§a to: §f" + applied.toString());
                    // The change is applied to the worlds only and is not written to the config
                    // file.
                    sender.sendMessage("§7Note: resets on §e/px reload§7 unless saved to tick-speed.yml.");
                }
            }
        });
    }

    private void executeApply(CommandSender sender) {
        // Requires the module to be enabled, because the reload below acts on it.
        TickSpeedModule mod = module();
        if (mod == null) {
            sender.sendMessage("§cThe Tick Speed module is not enabled.");
            return;
        }

        sender.sendMessage(HEADER);
        sender.sendMessage("§eRe-applying tick-speed.yml settings to all worlds...");
        // The confirmation that follows is sent once this call returns, without checking its
        // outcome.
        plugin.moduleManager().reload("tick-speed");
        sender.sendMessage("§aTick Speed settings applied to all loaded worlds.");
    }

    private void sendHelp(CommandSender sender) {
        sender.sendMessage(HEADER);
        sender.sendMessage(LINE);
        sender.sendMessage("§6/px tickspeed info                         §7— Config defaults & per-world overrides");
        sender.sendMessage("§6/px tickspeed world <name>                 §7— Effective config for a world");
        sender.sendMessage("§6/px tickspeed get [world]                  §7— Live Bukkit values for a world");
        sender.sendMessage("§6/px tickspeed set <type> <value> [world]   §7— Immediately apply a setting");
        sender.sendMessage("§7  Types: §eviewdist§7, §esimdist§7, §etickspeed");
        sender.sendMessage("§6/px tickspeed apply                        §7— Re-apply tick-speed.yml to all worlds");
        sender.sendMessage("§6/px tickspeed reload                       §7— Same as apply");
        sender.sendMessage("§6/px tickspeed help                         §7— Show this help message");
        sender.sendMessage(LINE);
    }

    // ------------------------------------------------------------------
    // Helpers
    // ------------------------------------------------------------------

    private TickSpeedModule module() {
        // Looks the module up by its "tick-speed" key. The instanceof test also handles a missing
        // entry, so the result is null when the entry is absent, of another type, or disabled.
        Object o = plugin.moduleManager().all().get("tick-speed");
        if (o instanceof TickSpeedModule && ((TickSpeedModule) o).isEnabled()) {
            return (TickSpeedModule) o;
        }
        return null;
    }

    private boolean applySettingToWorld(World world, String type, int value, CommandSender sender) {
        // A null world counts as a failure and sends no message.
        if (world == null) return false;

        if ("viewdist".equals(type)) {
            try {
                // Looked up by reflection on the runtime class, so the call still compiles and
                // runs where the method does not exist. In that case NoSuchMethodException
                // produces the version message.
                Method m = world.getClass().getMethod("setViewDistance", int.class);
                m.invoke(world, value);
                return true;
            } catch (NoSuchMethodException nsme) {
                sender.sendMessage("§csetViewDistance is not available on this server version.");
                return false;
            } catch (Throwable t) {
                // Reflection wraps exceptions thrown by the server in InvocationTargetException,
                // so the message is taken from its cause when there is one.
                sender.sendMessage("§cFailed to set view distance on " + world.getName() + ": " + (t instanceof InvocationTargetException && t.getCause() != null ? t.getCause() : t).getMessage());
                return false;
            }
        }

        if ("simdist".equals(type)) {
            try {
                Method m = world.getClass().getMethod("setSimulationDistance", int.class);
                m.invoke(world, value);
                return true;
            } catch (NoSuchMethodException nsme) {
                sender.sendMessage("§csetSimulationDistance is not available on this server version (1.18+ required).");
                return false;
            } catch (Throwable t) {
                sender.sendMessage("§cFailed to set simulation distance on " + world.getName() + ": " + (t instanceof InvocationTargetException && t.getCause() != null ? t.getCause() : t).getMessage());
                return false;
            }
        }

        if ("tickspeed".equals(type)) {
            try {
                // The random tick speed is a game rule, so it is set through the typed GameRule
                // API without reflection.
                world.setGameRule(GameRule.RANDOM_TICK_SPEED, value);
                return true;
            } catch (Throwable t) {
                sender.sendMessage("§cFailed to set randomTickSpeed on " + world.getName() + ": " + t.getMessage());
                return false;
            }
        }

        // An unknown type returns false with no message. executeSet rejects unknown types before
        // it gets here.
        return false;
    }

    private static int getRandomTickSpeed(World world) {
        try {
            // The value comes back as a boxed Integer; null, or any exception, maps to -1.
            Integer val = world.getGameRuleValue(GameRule.RANDOM_TICK_SPEED);
            return val != null ? val.intValue() : -1;
        } catch (Throwable t) {
            return -1;
        }
    }

    private static int getSimulationDistance(World world) {
        try {
            // Called reflectively for the same reason as setSimulationDistance. A missing method
            // or a non-Integer result gives -1, which executeGet shows as "n/a".
            Method m = world.getClass().getMethod("getSimulationDistance");
            Object result = m.invoke(world);
            return result instanceof Integer ? ((Integer) result).intValue() : -1;
        } catch (Throwable ig) {
            return -1;
        }
    }

    private static List<String> worldNames() {
        // Collects the names of the currently loaded worlds, in the order Bukkit returns them.
        List<String> names = new ArrayList<String>();
        List<World> worlds = Bukkit.getWorlds();
        for (int i = 0; i < worlds.size(); i++) {
            names.add(worlds.get(i).getName());
        }
        return names;
    }

    private static List<String> filterPrefix(List<String> options, String prefix) {
        // A null or empty prefix returns a fresh copy of all options. Because the copy is mutable,
        // an unmodifiable list such as SETTING_TYPES is never handed out directly.
        if (prefix == null || prefix.isEmpty()) return new ArrayList<String>(options);
        String lower = prefix.toLowerCase();
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < options.size(); i++) {
            // Matching ignores case but keeps the option's own spelling. For example, "Wo" matches
            // "world" and "world_nether".
            if (options.get(i).toLowerCase().startsWith(lower)) out.add(options.get(i));
        }
        return out;
    }

    private static String formatInt(int value) {
        // Any negative value means absent, so it prints as "(not set)"; 0 prints as "0".
        return value < 0 ? "§7(not set)" : String.valueOf(value);
    }
}
