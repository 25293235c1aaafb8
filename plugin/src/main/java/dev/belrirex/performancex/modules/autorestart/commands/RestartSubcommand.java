/*
 * Handles the "restart" subcommand. execute looks up the module registered as "auto-restart" in
 * the plugin's module manager and stops with an error unless it is an enabled AutoRestartModule.
 * It then sends the first argument to one handler. The now and in handlers hand off to the module
 * to start a countdown. The info, warnings and schedule handlers only read the module's config
 * file and print its values. The skip and reload handlers both ask the module manager to reload
 * the module. Tab completion suggests the first-level words and, after "in", sample durations,
 * each filtered by the prefix typed so far.
 */
package dev.belrirex.performancex.modules.autorestart.commands;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.commands.Subcommand;
import dev.belrirex.performancex.core.Msg;
import dev.belrirex.performancex.modules.autorestart.AutoRestartModule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * /px restart …
 *
 * <ul>
 *   <li>{@code now} — immediate restart (10s countdown)</li>
 *   <li>{@code in <time>} — one-off delayed restart (e.g. {@code 5m}, {@code 30s}, {@code 1h})</li>
 *   <li>{@code info} — schedule, command, launcher and safety settings</li>
 *   <li>{@code warnings} — list configured countdown warning times</li>
 *   <li>{@code schedule} — show the recurring schedule and how to edit it</li>
 *   <li>{@code skip} — reset the schedule timer so the next restart is recalculated from now</li>
 *   <li>{@code reload} — reload the module</li>
 *   <li>{@code help} — sub-help</li>
 * </ul>
 */
public final class RestartSubcommand implements Subcommand {

    /**
     * Gives access to both the module manager and the config manager, and every handler reaches
     * the module or its settings through it.
     */
    private final PerformanceXPlugin plugin;

    public RestartSubcommand(PerformanceXPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public String name() {
        return "restart";
    }

    @Override
    public String permission() {
        return "performancex.command.restart";
    }

    @Override
    public String usage() {
        return "restart <now|in <time>|info|warnings|schedule|skip|reload|help>";
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        // The lookup returns an Object, so the instanceof test covers two cases at once: a missing
        // entry (null is never an instance) and an entry of some other type. Only after both
        // checks pass is the cast below done.
        Object raw = plugin.moduleManager().all().get("auto-restart");
        if (!(raw instanceof AutoRestartModule) || !((AutoRestartModule) raw).isEnabled()) {
            Msg.err(sender, "Auto Restart is not enabled. Check config.yml.");
            return;
        }
        AutoRestartModule module = (AutoRestartModule) raw;

        // With no arguments the help is shown, which also guarantees args[0] exists for the
        // dispatch below.
        if (args.length == 0) { sendHelp(sender); return; }

        // Lowercasing makes the match case-insensitive, so "NOW" runs handleNow. The
        // unknown-subcommand error still echoes args[0] exactly as typed.
        String sub = args[0].toLowerCase();
        if      ("now"      .equals(sub)) handleNow(sender, module);
        else if ("in"       .equals(sub)) handleIn(sender, module, args);
        else if ("info"     .equals(sub)) handleInfo(sender);
        else if ("warnings" .equals(sub)) handleWarnings(sender);
        else if ("schedule" .equals(sub)) handleSchedule(sender);
        else if ("skip"     .equals(sub)) handleSkip(sender);
        else if ("reload"   .equals(sub)) handleReload(sender);
        else if ("help"     .equals(sub)) sendHelp(sender);
        else Msg.err(sender, "Unknown subcommand \u00a7f" + args[0]
                + "\u00a7c. Use \u00a7e/px restart help\u00a7c.");
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String[] args) {
        // One argument means the first word is still being typed. An empty prefix keeps all eight
        // options, since every string starts with "".
        if (args.length == 1) {
            List<String> opts = new ArrayList<>();
            opts.add("now");
            opts.add("in");
            opts.add("info");
            opts.add("warnings");
            opts.add("schedule");
            opts.add("skip");
            opts.add("reload");
            opts.add("help");
            String pfx = args[0].toLowerCase();
            List<String> filtered = new ArrayList<>();
            for (String o : opts) if (o.startsWith(pfx)) filtered.add(o);
            return filtered;
        }
        // The second word after "in", matched case-insensitively. Typing "1" yields "1m" and "1h",
        // and typing "3" yields "30s" and "30m".
        if (args.length == 2 && "in".equalsIgnoreCase(args[0])) {
            // Suggest common durations.
            List<String> hints = new ArrayList<>();
            String[] examples = {"30s", "1m", "5m", "10m", "30m", "1h"};
            String pfx = args[1].toLowerCase();
            for (String h : examples) if (h.startsWith(pfx)) hints.add(h);
            return hints;
        }
        // Any other argument position, or a second word after anything but "in", gets no
        // suggestions.
        return Collections.emptyList();
    }

    // ── Subcommand handlers ─────────────────────────────────────────────────

    private void handleNow(CommandSender sender, AutoRestartModule module) {
        Msg.warn(sender, "Triggering immediate restart with 10-second countdown…");
        // The 10-second figure appears only in the message text here. The countdown itself runs
        // inside triggerNow, which also receives the sender.
        module.triggerNow(sender);
    }

    private void handleIn(CommandSender sender, AutoRestartModule module, String[] args) {
        // A missing or empty time argument gets the usage line instead of being passed to the
        // parser.
        if (args.length < 2 || args[1].isEmpty()) {
            Msg.err(sender, "Usage: \u00a7e/px restart in <time>\u00a7c"
                    + " (e.g. \u00a7f5m\u00a7c, \u00a7f30s\u00a7c, \u00a7f1h\u00a7c)");
            return;
        }
        long secs = AutoRestartModule.parseDurationToSeconds(args[1]);
        // Any parsed value of zero or less is reported as an invalid format, and nothing is
        // scheduled.
        if (secs <= 0) {
            Msg.err(sender, "Invalid time format \u00a7f" + args[1]
                    + "\u00a7c. Examples: \u00a7f30s \u00a7c| \u00a7f5m \u00a7c| \u00a7f1h\u00a7c.");
            return;
        }
        // scheduleOneOff takes a delay in milliseconds, so a parsed value of 300 seconds becomes
        // 300000 ms. humanise still receives the seconds value for the confirmation message.
        long delayMs = secs * 1000L;
        String humanTime = AutoRestartModule.humanise(secs);
        Msg.warn(sender, "Restart scheduled in \u00a7f" + humanTime
                + "\u00a7e. Warnings will be broadcast.");
        module.scheduleOneOff(delayMs, sender);
    }

    private void handleInfo(CommandSender sender) {
        // Everything shown by this handler comes from the config file, not from the running
        // module. Each key has a fallback used when it is absent.
        FileConfiguration cfg = plugin.configManager().getModuleConfig("auto-restart");
        String schedule      = cfg.getString("schedule", "(not set)");
        String command       = cfg.getString("command", "restart");
        ConfigurationSection launcher = cfg.getConfigurationSection("launcher");
        // These defaults match the defaults passed to getBoolean and getString, so a missing
        // launcher section and a section lacking those keys display the same way.
        boolean launcherEnabled = false;
        String  markerFile      = ".restart";
        if (launcher != null) {
            launcherEnabled = launcher.getBoolean("enabled", false);
            markerFile      = launcher.getString("marker_file", ".restart");
        }
        ConfigurationSection safety = cfg.getConfigurationSection("safety");
        // Minimum uptime falls back to 300 seconds, and admin cancellation to false, whether the
        // safety section or just the key is missing.
        long minUptime = 300L;
        boolean cancelAdmin = false;
        if (safety != null) {
            minUptime   = safety.getLong("min_uptime_seconds", 300L);
            cancelAdmin = safety.getBoolean("cancel_if_admin_online", false);
        }

        Msg.header(sender, "Auto Restart");
        sender.sendMessage(Msg.row("Schedule",        schedule));
        sender.sendMessage(Msg.row("Restart command", command));
        // The marker file name is shown only when launcher mode is enabled.
        sender.sendMessage(Msg.row("Launcher mode",
                launcherEnabled ? "\u00a7aEnabled \u00a77(marker: \u00a7f" + markerFile + "\u00a77)" : "\u00a7cDisabled"));
        sender.sendMessage(Msg.row("Min uptime",      "\u00a7e" + minUptime + "s"));
        sender.sendMessage(Msg.row("Cancel if admin", Msg.yesNo(cancelAdmin)));
    }

    private void handleWarnings(CommandSender sender) {
        FileConfiguration cfg = plugin.configManager().getModuleConfig("auto-restart");
        // Warning times are printed as the raw configured strings, one per line, without being
        // parsed.
        List<String> warnings = cfg.getStringList("warnings");
        ConfigurationSection msgs = cfg.getConfigurationSection("messages");
        // Empty strings serve as the "not set" value, so a missing messages section and a message
        // configured as an empty string both show as "(not set)".
        String warningMsg = "";
        String finalMsg   = "";
        if (msgs != null) {
            warningMsg = msgs.getString("warning", "");
            finalMsg   = msgs.getString("final",   "");
        }
        Msg.header(sender, "Restart Warnings");
        if (warnings != null && !warnings.isEmpty()) {
            for (String w : warnings) {
                sender.sendMessage("    \u00a78\u00b7 \u00a7f" + w + " \u00a77before restart");
            }
        } else {
            Msg.info(sender, "No warning times configured.");
        }
        sender.sendMessage(Msg.row("Warning message", warningMsg.isEmpty() ? "\u00a77(not set)" : warningMsg));
        sender.sendMessage(Msg.row("Final message",   finalMsg.isEmpty()   ? "\u00a77(not set)" : finalMsg));
    }

    private void handleSchedule(CommandSender sender) {
        FileConfiguration cfg = plugin.configManager().getModuleConfig("auto-restart");
        // Only the current schedule comes from config. The format examples below are fixed text.
        String schedule = cfg.getString("schedule", "(not set)");
        Msg.header(sender, "Restart Schedule");
        sender.sendMessage(Msg.row("Current", schedule));
        Msg.info(sender, "Format examples:");
        sender.sendMessage("    \u00a78\u00b7 \u00a7eevery 12h    \u00a77\u2014 every 12 hours from server start");
        sender.sendMessage("    \u00a78\u00b7 \u00a7eevery 6h     \u00a77\u2014 every 6 hours");
        sender.sendMessage("    \u00a78\u00b7 \u00a7eat 03:00     \u00a77\u2014 daily at 03:00 server time");
        sender.sendMessage("    \u00a78\u00b7 \u00a7eat 03:00, 15:00 \u00a77\u2014 multiple daily times");
        Msg.info(sender, "Edit \u00a7emodules/auto-restart.yml \u00a77"
                + "and run \u00a7e/px reload\u00a77.");
    }

    private void handleSkip(CommandSender sender) {
        // The reset is done by reloading the module through the module manager, the same call used
        // by handleReload. Only the messages differ.
        boolean ok = plugin.moduleManager().reload("auto-restart");
        if (ok) {
            Msg.ok(sender, "Restart schedule reset. Next restart recalculated from now.");
        } else {
            Msg.err(sender, "Failed to reset the restart schedule — check console.");
        }
    }

    private void handleReload(CommandSender sender) {
        Msg.info(sender, "Reloading Auto Restart module…");
        // reload reports success as a boolean. On false, the sender is pointed to the console.
        boolean ok = plugin.moduleManager().reload("auto-restart");
        if (ok) Msg.ok(sender, "Auto Restart reloaded successfully.");
        else    Msg.err(sender, "Reload failed — check console for details.");
    }

    /**
     * Lists seven of the subcommands; help itself is left out of the list.
     */
    private void sendHelp(CommandSender sender) {
        Msg.header(sender, "/px restart");
        Msg.cmd(sender, "/px restart now",         "Trigger an immediate restart (10s countdown)");
        Msg.cmd(sender, "/px restart in <time>",   "Schedule a one-off restart (e.g. 5m, 1h)");
        Msg.cmd(sender, "/px restart info",        "Schedule, command, launcher, and safety settings");
        Msg.cmd(sender, "/px restart warnings",    "List configured countdown warning times");
        Msg.cmd(sender, "/px restart schedule",    "Show current schedule and format reference");
        Msg.cmd(sender, "/px restart skip",        "Reset timer (next restart recalculated from now)");
        Msg.cmd(sender, "/px restart reload",      "Hot-reload the module config");
        Msg.info(sender, "To change the recurring schedule, edit "
                + "\u00a7emodules/auto-restart.yml\u00a77.");
    }
}
