/*
 * Handles the "redstone" branch of the /px command. execute lower-cases the first argument and
 * dispatches it to a handler that shows settings, escalates or de-escalates the running limiter,
 * or reloads it. tabComplete offers those option names that start with what has been typed. The
 * info, escalate and deescalate handlers first fetch the live module through module(), which
 * returns null unless the "redstone-limiter" entry is a RedstoneLimiterModule that is enabled. The
 * reload handler goes straight to the module manager with no such check. Info takes its values
 * from the module's configuration file with fallback defaults and never asks the module object
 * itself.
 */
package dev.belrirex.performancex.modules.redstonelimiter.commands;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.commands.Subcommand;
import dev.belrirex.performancex.modules.redstonelimiter.RedstoneLimiterModule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * Command handler for the {@code redstone} subcommand of {@code /px}.
 *
 * <p>Usage:
 * <ul>
 *   <li>{@code info}       — shows current mode and configuration</li>
 *   <li>{@code escalate}   — increases throttle aggressiveness</li>
 *   <li>{@code deescalate} — resets to normal configured mode</li>
 *   <li>{@code reload}     — reloads the redstone-limiter module</li>
 *   <li>{@code help}       — shows subcommand usage</li>
 * </ul>
 */
public final class RedstoneSubcommand implements Subcommand {

    /**
     * Every handler sends this heading first; the reply to an unknown subcommand does not.
     */
    private static final String HEADER = "§6§l[§e PerformanceX §6§l»§e Redstone Limiter §6§l]";
    /**
     * Only info and help print this separator, above and below their bodies.
     */
    private static final String LINE   = "§8§m--------------------------------------------";

    /**
     * The order here is the order in which tabComplete returns matches, and the wrapper keeps the
     * shared static list from being changed.
     */
    private static final List<String> TAB_OPTIONS =
            Collections.unmodifiableList(Arrays.asList("info", "escalate", "deescalate", "reload", "help"));

    private final PerformanceXPlugin plugin;

    /**
     * @param plugin the owning plugin instance
     */
    public RedstoneSubcommand(final PerformanceXPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public String name() {
        return "redstone";
    }

    @Override
    public String permission() {
        return "performancex.command.redstone";
    }

    @Override
    public String usage() {
        return "redstone <info|escalate|deescalate|reload|help>";
    }

    @Override
    public void execute(final CommandSender sender, final String[] args) {
        // A bare "/px redstone" shows help rather than an error.
        if (args.length == 0) {
            sendHelp(sender);
            return;
        }
        // Lower-casing makes "INFO" and "Info" dispatch the same as "info".
        final String sub = args[0].toLowerCase();
        if ("help".equals(sub))        { sendHelp(sender);           return; }
        if ("info".equals(sub))        { executeInfo(sender);        return; }
        if ("escalate".equals(sub))    { executeEscalate(sender);    return; }
        if ("deescalate".equals(sub))  { executeDeescalate(sender);  return; }
        if ("reload".equals(sub))      { executeReload(sender);      return; }
        // This is reached only when none of the five names matched.
        sender.sendMessage("§cUnknown subcommand. Use §e/px redstone help§c.");
    }

    @Override
    public List<String> tabComplete(final CommandSender sender,
                                    final String[] args) {
        // Only the first argument is completed, so zero arguments or two or more give an empty
        // list.
        if (args.length != 1) {
            return Collections.emptyList();
        }
        // For example, prefix "e" yields [escalate], "d" yields [deescalate], and "" yields all
        // five in TAB_OPTIONS order.
        final String prefix = args[0].toLowerCase();
        final List<String> out = new ArrayList<>();
        for (int i = 0; i < TAB_OPTIONS.size(); i++) {
            final String opt = TAB_OPTIONS.get(i);
            if (opt.startsWith(prefix)) {
                out.add(opt);
            }
        }
        return out;
    }

    // -------------------------------------------------------------------------
    // Sub-command implementations
    // -------------------------------------------------------------------------

    private void executeInfo(final CommandSender sender) {
        final RedstoneLimiterModule module = module();
        // Null covers both a module that was never registered and one that is registered but
        // disabled.
        if (module == null) {
            sender.sendMessage("§cThe Redstone Limiter module is not enabled.");
            return;
        }

        // Each getter falls back to its default when the key is absent. For example, a file
        // without "mode" shows Throttle, with a detection threshold of 15 and a cap of 10.
        final FileConfiguration cfg = plugin.configManager().getModuleConfig("redstone-limiter");
        final String mode = cfg.getString("mode", "throttle");
        final int ppsThreshold = cfg.getInt("detection.pulses_per_second_threshold", 15);
        final int maxPps = cfg.getInt("throttle.max_pulses_per_second", 10);
        final boolean lagAwareEnabled = cfg.getBoolean("lag_aware.enabled", true);
        final double lagTpsThreshold = cfg.getDouble("lag_aware.tps_threshold", 16.0);

        sender.sendMessage(HEADER);
        sender.sendMessage(LINE);
        sender.sendMessage("§e Mode               §f" + formatMode(mode));
        sender.sendMessage("§e Detection threshold §f" + ppsThreshold + " §7pulses/sec");
        sender.sendMessage("§e Max pulses/sec      §f" + maxPps + " §7(throttle mode cap)");
        sender.sendMessage("§e Lag-aware           §f" + boolColor(lagAwareEnabled));
        // The TPS threshold only matters when lag-aware is on, so it is hidden otherwise.
        if (lagAwareEnabled) {
            sender.sendMessage("§e Lag TPS threshold   §f" + lagTpsThreshold);
        }
        sender.sendMessage(LINE);
        sender.sendMessage("§7Use §e/px redstone help§7 for all commands.");
    }

    private void executeEscalate(final CommandSender sender) {
        final RedstoneLimiterModule module = module();
        if (module == null) {
            sender.sendMessage("§cThe Redstone Limiter module is not enabled.");
            return;
        }
        // The confirmation follows once escalate returns; the command does not read back the
        // module's resulting level.
        module.escalate();
        sender.sendMessage(HEADER);
        sender.sendMessage("§aEscalated redstone throttling to the next severity level.");
        sender.sendMessage("§7Use §e/px redstone deescalate§7 to revert.");
    }

    private void executeDeescalate(final CommandSender sender) {
        final RedstoneLimiterModule module = module();
        if (module == null) {
            sender.sendMessage("§cThe Redstone Limiter module is not enabled.");
            return;
        }
        module.deescalate();
        sender.sendMessage(HEADER);
        sender.sendMessage("§aRedstone throttling reverted to the configured base mode.");
    }

    private void executeReload(final CommandSender sender) {
        // Unlike the other actions, this one does not call module(), so the reload request is sent
        // even when the module is disabled or absent. The success line appears only if reload
        // returns without throwing.
        sender.sendMessage(HEADER);
        sender.sendMessage("§eReloading Redstone Limiter...");
        plugin.moduleManager().reload("redstone-limiter");
        sender.sendMessage("§aRedstone Limiter reloaded successfully.");
    }

    private void sendHelp(final CommandSender sender) {
        sender.sendMessage(HEADER);
        sender.sendMessage(LINE);
        sender.sendMessage("§6/px redstone info        §7— Show current config & mode");
        sender.sendMessage("§6/px redstone escalate    §7— Activate more aggressive throttling");
        sender.sendMessage("§6/px redstone deescalate  §7— Revert to base throttle mode");
        sender.sendMessage("§6/px redstone reload      §7— Reload config from disk");
        sender.sendMessage("§6/px redstone help        §7— Show this help message");
        sender.sendMessage(LINE);
    }

    // -------------------------------------------------------------------------
    // Helpers
    // -------------------------------------------------------------------------

    private RedstoneLimiterModule module() {
        // The map is keyed by module id. A missing key gives null, which fails instanceof, so
        // module() returns null.
        final Object raw = plugin.moduleManager().all().get("redstone-limiter");
        if (raw instanceof RedstoneLimiterModule && ((RedstoneLimiterModule) raw).isEnabled()) {
            return (RedstoneLimiterModule) raw;
        }
        return null;
    }

    /**
     * Matching ignores case, so "MONITOR" shows as §bMonitor. Any other value is echoed unchanged
     * in white.
     */
    private static String formatMode(final String mode) {
        if ("throttle".equalsIgnoreCase(mode)) {
            return "§eThrottle";
        }
        if ("monitor".equalsIgnoreCase(mode)) {
            return "§bMonitor";
        }
        if ("disable".equalsIgnoreCase(mode)) {
            return "§cDisable";
        }
        return "§f" + mode;
    }

    private static String boolColor(final boolean value) {
        return value ? "§aEnabled" : "§cDisabled";
    }
}
