/*
 * Implements the update subcommand, which reports and drives the auto-updater module's state for
 * the command sender. execute picks a handler from the first argument, lowercased and defaulting
 * to status. Each handler reads the module's flags and version strings and sends formatted chat
 * lines. The check handler runs module.check() as an async task and then schedules its reply
 * through the global scheduler. The apply handler runs three guards before calling
 * triggerDownload. Tab completion filters a fixed list by prefix.
 */
package dev.belrirex.performancex.modules.autoupdater.commands;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.commands.Subcommand;
import dev.belrirex.performancex.modules.autoupdater.AutoUpdaterModule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.bukkit.command.CommandSender;

/**
 * {@code /px update} — subcommand for the AutoUpdater module.
 */
public final class UpdateSubcommand implements Subcommand {

    /**
     * HEADER and LINE frame the status and help output, and HEADER also opens the check and apply
     * replies; the section-sign pairs are chat colour and style codes.
     */
    private static final String HEADER = "\u00A76\u00A7l[\u00A7e PerformanceX \u00A76\u00A7l\u00BB\u00A7e Auto Updater \u00A76\u00A7l]";
    private static final String LINE   = "\u00A78\u00A7m--------------------------------------------";
    /**
     * The order of this list sets the order of tab suggestions, and being unmodifiable it can be
     * shared as a static constant.
     */
    private static final List<String> TAB = Collections.unmodifiableList(
            Arrays.asList("status", "check", "apply", "help"));

    private final PerformanceXPlugin plugin;
    private final AutoUpdaterModule  module;

    public UpdateSubcommand(PerformanceXPlugin plugin, AutoUpdaterModule module) {
        this.plugin = plugin;
        this.module = module;
    }

    @Override
    public String name() { return "update"; }

    @Override
    public String permission() { return "performancex.admin"; }

    @Override
    public String usage() { return "update [status|check|apply|help]"; }

    @Override
    public void execute(CommandSender sender, String[] args) {
        // With no arguments the command acts as status; lowercasing lets any letter case of the
        // four subcommand names match.
        String sub = args.length > 0 ? args[0].toLowerCase() : "status";

        if ("help".equals(sub)) { sendHelp(sender); return; }
        if ("status".equals(sub)) { sendStatus(sender); return; }
        if ("check".equals(sub)) { doCheck(sender); return; }
        if ("apply".equals(sub)) { doApply(sender); return; }

        // Reached for any first argument that is not one of the four names, since each match
        // returns early.
        sender.sendMessage("\u00A7cUnknown subcommand. Use \u00A7e/px update help\u00A7c.");
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String[] args) {
        // Suggestions are offered only for the first argument. For example, "ap" yields just
        // "apply", and an empty prefix yields all four because every string starts with "".
        if (args.length != 1) return Collections.emptyList();
        String prefix = args[0].toLowerCase();
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < TAB.size(); i++) {
            if (TAB.get(i).startsWith(prefix)) out.add(TAB.get(i));
        }
        return out;
    }

    private void sendStatus(CommandSender sender) {
        sender.sendMessage(HEADER);
        sender.sendMessage(LINE);
        sender.sendMessage("\u00A7e Current version  \u00A7f" + val(module.currentVersion()));
        // A null latest version is shown as "not checked yet" instead of going through val, so the
        // two missing cases read differently.
        sender.sendMessage("\u00A7e Latest version   \u00A7f" + (module.latestVersion() != null ? module.latestVersion() : "\u00A77not checked yet"));
        // Branch order gives priority to staged, then downloading, then available, so only the
        // first matching state is reported.
        if (module.isUpdateStaged()) {
            sender.sendMessage("\u00A7e Status           \u00A7av" + module.latestVersion() + " staged \u00A77\u2014 restart to apply");
        } else if (module.isDownloading()) {
            sender.sendMessage("\u00A7e Status           \u00A7eDownloading...");
        } else if (module.isUpdateAvailable()) {
            sender.sendMessage("\u00A7e Status           \u00A7cUpdate available \u00A77\u2014 run \u00A7e/px update apply\u00A77 to download");
        } else {
            sender.sendMessage("\u00A7e Status           \u00A7aUp to date");
        }
        sender.sendMessage(LINE);
    }

    private void doCheck(final CommandSender sender) {
        sender.sendMessage(HEADER);
        sender.sendMessage("\u00A7eChecking for updates...");

        // Run the check asynchronously, then report back via the global scheduler.
        plugin.scheduler().runAsync(new Runnable() {
            @Override public void run() {
                module.check();
                plugin.scheduler().runGlobal(new Runnable() {
                    @Override public void run() {
                        // This reads the flag only after check() has returned, because the reply
                        // task is scheduled after check() in the same async task.
                        if (module.isUpdateAvailable()) {
                            sender.sendMessage("\u00A7c[AutoUpdater] \u00A7ev" + module.latestVersion()
                                    + " is available. Run \u00A7f/px update apply\u00A7e to download.");
                        } else {
                            sender.sendMessage("\u00A7a[AutoUpdater] \u00A7fPlugin is up to date (v"
                                    + module.currentVersion() + ").");
                        }
                    }
                });
            }
        });
    }

    private void doApply(CommandSender sender) {
        sender.sendMessage(HEADER);

        // Each guard returns before triggerDownload. For example, a staged update with the
        // available flag still set gets the "already staged" reply and starts no new download.
        if (module.isUpdateStaged()) {
            sender.sendMessage("\u00A7av" + module.latestVersion() + " is already staged. \u00A7eRestart the server to apply.");
            return;
        }

        if (module.isDownloading()) {
            sender.sendMessage("\u00A7eAlready downloading \u2014 please wait.");
            return;
        }

        if (!module.isUpdateAvailable()) {
            sender.sendMessage("\u00A7aNo update available. Plugin is up to date (v" + module.currentVersion() + ").");
            return;
        }

        // triggerDownload reports whether a download began. The reply only confirms the start and
        // points to the console for progress.
        boolean started = module.triggerDownload();
        if (started) {
            sender.sendMessage("\u00A7eDownloading v" + module.latestVersion() + "... check console for progress.");
        } else {
            sender.sendMessage("\u00A7cCould not start download. Check console for details.");
        }
    }

    private void sendHelp(CommandSender sender) {
        sender.sendMessage(HEADER);
        sender.sendMessage(LINE);
        sender.sendMessage("\u00A76/px update status  \u00A77\u2014 Show current version and update state");
        sender.sendMessage("\u00A76/px update check   \u00A77\u2014 Poll Modrinth for a new version now");
        sender.sendMessage("\u00A76/px update apply   \u00A77\u2014 Download and stage the latest version");
        sender.sendMessage("\u00A76/px update help    \u00A77\u2014 Show this help message");
        sender.sendMessage(LINE);
        sender.sendMessage("\u00A77After staging, restart the server to apply the update.");
    }

    /**
     * Replaces a null version with a grey "unknown" so the status line never prints "null".
     */
    private static String val(String s) { return s != null ? s : "\u00A77unknown"; }
}
