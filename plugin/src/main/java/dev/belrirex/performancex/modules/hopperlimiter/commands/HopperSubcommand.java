/*
 * Handles the hoppers subcommand. execute lower-cases the first argument and hands it to one
 * private handler, and tabComplete suggests the same option names by prefix. Handlers that act on
 * the running module get it from module(), which returns null unless the "hopper-limiter" entry in
 * the module manager is an enabled HopperLimiterModule. In that case info, throttle and unthrottle
 * reply with an error and stop. info reads values from the module's config with fallback defaults,
 * reload goes through the module manager, and counts and help only send fixed text.
 */
package dev.belrirex.performancex.modules.hopperlimiter.commands;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.commands.Subcommand;
import dev.belrirex.performancex.modules.hopperlimiter.HopperLimiterModule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * {@code /px hoppers} — manage and inspect the Hopper Limiter module.
 *
 * <p>Subcommands:
 * <ul>
 *   <li>{@code info}        — current configuration summary</li>
 *   <li>{@code throttle}    — manually activate lag-aware interval mode</li>
 *   <li>{@code unthrottle}  — deactivate lag-aware interval mode</li>
 *   <li>{@code counts}      — hopper count info (no live counts)</li>
 *   <li>{@code reload}      — reload this module's config</li>
 *   <li>{@code help}        — list subcommands</li>
 * </ul>
 */
public final class HopperSubcommand implements Subcommand {

    /**
     * HEADER opens every handler's reply but not the unknown-subcommand error; LINE frames the
     * blocks in info and help.
     */
    private static final String HEADER = "\u00a76\u00a7l[\u00a7e PerformanceX \u00a76\u00a7l\u00bb\u00a7e Hopper Limiter \u00a76\u00a7l]";
    private static final String LINE   = "\u00a78\u00a7m--------------------------------------------";

    /**
     * Suggestions come back in this order. The list must be kept in step with the branches in
     * execute by hand, since nothing links the two.
     */
    private static final List<String> TAB_OPTIONS = Collections.unmodifiableList(
            Arrays.asList("info", "throttle", "unthrottle", "counts", "reload", "help"));

    private final PerformanceXPlugin plugin;

    /**
     * Only the plugin is stored, and configManager and moduleManager are reached through it on
     * each call, so every lookup sees the current module and config.
     */
    public HopperSubcommand(PerformanceXPlugin plugin) {
        this.plugin = plugin;
    }

    @Override public String name()       { return "hoppers"; }
    @Override public String permission() { return "performancex.command.hoppers"; }
    @Override public String usage()      { return "hoppers <info|throttle|unthrottle|counts|reload|help>"; }

    @Override
    public void execute(CommandSender sender, String[] args) {
        // A bare "/px hoppers" shows help rather than an error.
        if (args.length == 0) { sendHelp(sender); return; }
        // Lower-casing makes matching case-insensitive, so "INFO" and "info" both reach
        // executeInfo; no branch reads arguments after the first.
        String sub = args[0].toLowerCase();
        if ("help".equals(sub))        { sendHelp(sender);         return; }
        if ("info".equals(sub))        { executeInfo(sender);      return; }
        if ("throttle".equals(sub))    { executeThrottle(sender);  return; }
        if ("unthrottle".equals(sub))  { executeUnthrottle(sender); return; }
        if ("counts".equals(sub))      { executeCounts(sender);    return; }
        if ("reload".equals(sub))      { executeReload(sender);    return; }
        // Reached only when no branch matched the first argument.
        sender.sendMessage("\u00a7cUnknown subcommand. Use \u00a7e/px hoppers help\u00a7c.");
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String[] args) {
        // Only the first argument position gets suggestions. Prefix "un" yields just "unthrottle",
        // while an empty prefix returns all six options.
        if (args.length != 1) return Collections.emptyList();
        String prefix = args[0].toLowerCase();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < TAB_OPTIONS.size(); i++) {
            String opt = TAB_OPTIONS.get(i);
            if (opt.startsWith(prefix)) out.add(opt);
        }
        return out;
    }

    // -----------------------------------------------------------------------
    // /px hoppers info
    // -----------------------------------------------------------------------

    private void executeInfo(CommandSender sender) {
        // A null here covers both a module that is absent and one that is disabled, so one message
        // serves both cases.
        HopperLimiterModule mod = module();
        if (mod == null) {
            sender.sendMessage("\u00a7cThe Hopper Limiter module is not enabled.");
            return;
        }

        // The values come from the module config through configManager, not from the module
        // object, so this shows configured settings rather than any runtime state such as a manual
        // throttle.
        FileConfiguration cfg = plugin.configManager().getModuleConfig("hopper-limiter");

        // Each getter's second argument is the value used when the key is absent; with no transfer
        // key the line shows 8.
        int     transferInterval  = cfg.getInt("transfer_interval_ticks", 8);
        boolean lagAwareEnabled   = cfg.getBoolean("lag_aware.enabled", false);
        double  lagTpsThreshold   = cfg.getDouble("lag_aware.tps_threshold", 17.0d);
        int     lagTransferInterval = cfg.getInt("lag_aware.lag_transfer_interval_ticks", 16);
        int     maxHoppersPerChunk  = cfg.getInt("max_hoppers_per_chunk", -1);

        // Zero and every negative cap, including the -1 default, display as Unlimited; a cap of 4
        // displays as 4.
        String maxPerChunkDisplay = maxHoppersPerChunk <= 0
                ? "\u00a77Unlimited"
                : "\u00a7f" + maxHoppersPerChunk;

        sender.sendMessage(HEADER);
        sender.sendMessage(LINE);
        sender.sendMessage("\u00a7e Transfer interval     \u00a7f" + transferInterval + "\u00a77 ticks (vanilla = 8)");
        sender.sendMessage("\u00a7e Max hoppers/chunk     " + maxPerChunkDisplay);
        sender.sendMessage("\u00a7e Lag-aware             \u00a7f" + boolColor(lagAwareEnabled));

        // The threshold and lag interval are printed only when lag-aware mode is enabled in
        // config.
        if (lagAwareEnabled) {
            sender.sendMessage("\u00a7e  TPS threshold       \u00a7f" + lagTpsThreshold);
            sender.sendMessage("\u00a7e  Lag interval        \u00a7f" + lagTransferInterval + "\u00a77 ticks");
        }

        sender.sendMessage(LINE);
        sender.sendMessage("\u00a77Use \u00a7e/px hoppers help\u00a77 for all commands.");
    }

    // -----------------------------------------------------------------------
    // /px hoppers throttle
    // -----------------------------------------------------------------------

    private void executeThrottle(CommandSender sender) {
        HopperLimiterModule mod = module();
        if (mod == null) {
            sender.sendMessage("\u00a7cThe Hopper Limiter module is not enabled.");
            return;
        }

        // The throttle is switched on the module object itself, and info does not report whether
        // it is currently on.
        mod.activateLagThrottle();
        sender.sendMessage(HEADER);
        sender.sendMessage("\u00a7aHopper lag-throttle mode \u00a7lactivated\u00a7a.");
        sender.sendMessage("\u00a77Hoppers will transfer at the lag-aware interval until deactivated.");
        sender.sendMessage("\u00a77Use \u00a7e/px hoppers unthrottle\u00a77 to revert.");
    }

    // -----------------------------------------------------------------------
    // /px hoppers unthrottle
    // -----------------------------------------------------------------------

    private void executeUnthrottle(CommandSender sender) {
        // Uses the same guard as throttle, so unthrottle on a disabled module only sends the
        // error.
        HopperLimiterModule mod = module();
        if (mod == null) {
            sender.sendMessage("\u00a7cThe Hopper Limiter module is not enabled.");
            return;
        }

        mod.deactivateLagThrottle();
        sender.sendMessage(HEADER);
        sender.sendMessage("\u00a7aHopper lag-throttle mode \u00a7ldeactivated\u00a7a.");
        sender.sendMessage("\u00a77Hoppers will now use the standard configured interval.");
    }

    // -----------------------------------------------------------------------
    // /px hoppers counts
    // -----------------------------------------------------------------------

    private void executeCounts(CommandSender sender) {
        // Never calls module(), so this reply is the same whether or not the module is enabled.
        sender.sendMessage(HEADER);
        sender.sendMessage("\u00a7eHopper counting requires iterating all loaded chunks.");
        sender.sendMessage("\u00a77To avoid server lag, live counts are not provided here.");
        sender.sendMessage("\u00a77Use \u00a7b/px monitor\u00a77 for entity and chunk statistics.");
        sender.sendMessage("\u00a77Per-chunk hopper cap (if set): see \u00a7e/px hoppers info\u00a77.");
    }

    // -----------------------------------------------------------------------
    // /px hoppers reload
    // -----------------------------------------------------------------------

    private void executeReload(CommandSender sender) {
        sender.sendMessage(HEADER);
        sender.sendMessage("\u00a7eReloading Hopper Limiter...");
        // No module() guard applies, so the reload is requested even when the module is disabled.
        // The success line follows once reload returns, and no result from it is checked.
        plugin.moduleManager().reload("hopper-limiter");
        sender.sendMessage("\u00a7aHopper Limiter reloaded successfully.");
    }

    // -----------------------------------------------------------------------
    // Helpers
    // -----------------------------------------------------------------------

    private void sendHelp(CommandSender sender) {
        sender.sendMessage(HEADER);
        sender.sendMessage(LINE);
        sender.sendMessage("\u00a76/px hoppers info        \u00a77\u2014 Show config & lag-aware settings");
        sender.sendMessage("\u00a76/px hoppers throttle    \u00a77\u2014 Manually activate lag-throttle mode");
        sender.sendMessage("\u00a76/px hoppers unthrottle  \u00a77\u2014 Deactivate lag-throttle mode");
        sender.sendMessage("\u00a76/px hoppers counts      \u00a77\u2014 Hopper count info & advice");
        sender.sendMessage("\u00a76/px hoppers reload      \u00a77\u2014 Reload config from disk");
        sender.sendMessage("\u00a76/px hoppers help        \u00a77\u2014 Show this help message");
        sender.sendMessage(LINE);
    }

    /**
     * The entry is looked up by key in the map from all(). instanceof also rejects null, so an
     * absent key, another type or a disabled module all give null.
     */
    private HopperLimiterModule module() {
        Object candidate = plugin.moduleManager().all().get("hopper-limiter");
        if (candidate instanceof HopperLimiterModule && ((HopperLimiterModule) candidate).isEnabled()) {
            return (HopperLimiterModule) candidate;
        }
        return null;
    }

    /**
     * Labels the lag-aware flag in the info output.
     */
    private static String boolColor(boolean value) {
        return value ? "\u00a7aEnabled" : "\u00a7cDisabled";
    }
}
