/*
 * Implements the logs subcommand by dispatching its first argument to four handlers backed by the
 * log-shipping module. They force a ship, show the module's buffered warnings, tail a launcher log
 * file, or list launcher and server log files. Each handler first fetches the module through
 * shippingModule, which yields null unless the module is registered and enabled, and on null stops
 * with an error message. Tailing a launcher log hands the file read to the plugin scheduler's
 * async path; the other handlers run inline on the calling thread.
 */
package dev.belrirex.performancex.commands.sub;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.commands.Subcommand;
import dev.belrirex.performancex.modules.logshipping.LogShippingModule;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.bukkit.command.CommandSender;

/**
 * PerformanceX Log Shipping subcommand.
 *
 * <pre>
 *   /px logs send              — force an immediate log ship / health snapshot
 *   /px logs tail [n]          — show last N buffered warnings (default 30)
 *   /px logs launcher [name]   — tail a PerformanceX Launcher log file
 *   /px logs list              — list available launcher log files
 * </pre>
 */
public final class LogsSubcommand implements Subcommand {

    /**
     * These are the default and ceiling for line counts; every requested count is clamped into the
     * range 1 to MAX_TAIL_LINES.
     */
    private static final int DEFAULT_TAIL    = 30;
    private static final int MAX_TAIL_LINES  = 200;

    private final PerformanceXPlugin plugin;

    public LogsSubcommand(PerformanceXPlugin plugin) {
        this.plugin = plugin;
    }

    @Override public String name()       { return "logs"; }
    @Override public String permission() { return "performancex.command.logs"; }
    @Override public String usage()      { return "logs <send|tail|launcher|list>"; }

    @Override
    public void execute(CommandSender sender, String[] args) {
        // No arguments, like an unrecognised action in the switch default, shows the help text.
        if (args.length == 0) {
            showHelp(sender);
            return;
        }

        // The action is lower-cased, so "TAIL" and "tail" dispatch alike.
        String sub = args[0].toLowerCase();
        switch (sub) {
            case "send"     -> handleSend(sender, args);
            case "tail"     -> handleTail(sender, args);
            case "launcher" -> handleLauncher(sender, args);
            case "list"     -> handleList(sender, args);
            default         -> showHelp(sender);
        }
    }

    // -------------------------------------------------------------------------
    // /px logs send
    // -------------------------------------------------------------------------

    private void handleSend(CommandSender sender, String[] args) {
        LogShippingModule module = shippingModule();
        if (module == null) {
            sender.sendMessage("§c[PerformanceX] Log shipping module is not enabled.");
            return;
        }
        // The two messages bracket forceShip, and the second is sent as soon as forceShip returns.
        sender.sendMessage("§e[PerformanceX] Triggering log ship...");
        module.forceShip();
        sender.sendMessage("§a[PerformanceX] Health snapshot dispatched.");
    }

    // -------------------------------------------------------------------------
    // /px logs tail [n]
    // -------------------------------------------------------------------------

    private void handleTail(CommandSender sender, String[] args) {
        LogShippingModule module = shippingModule();
        if (module == null) {
            sender.sendMessage("§c[PerformanceX] Log shipping module is not enabled.");
            return;
        }

        // A count that fails to parse is ignored, leaving the default of 30.
        int n = DEFAULT_TAIL;
        if (args.length >= 2) {
            try {
                n = Integer.parseInt(args[1]);
            } catch (NumberFormatException ignored) {}
        }
        // The count is clamped: 500 becomes 200, and 0 or -5 becomes 1.
        n = Math.max(1, Math.min(n, MAX_TAIL_LINES));

        List<String> warnings = module.peekWarnings();
        if (warnings.isEmpty()) {
            sender.sendMessage("§7[PerformanceX] No buffered warnings.");
            return;
        }

        // The start index keeps only the newest n entries at the end of the list. With 12 warnings
        // and n = 30 it is 0 and the header reads "last 12"; with 50 warnings it is 20.
        int start = Math.max(0, warnings.size() - n);
        sender.sendMessage("§6--- Buffered warnings (last " + Math.min(n, warnings.size()) + ") ---");
        for (int i = start; i < warnings.size(); i++) {
            String line = warnings.get(i);
            // Entries starting with [ERROR] are shown in red, and all others in yellow.
            if (line.startsWith("[ERROR]")) {
                sender.sendMessage("§c" + line);
            } else {
                sender.sendMessage("§e" + line);
            }
        }
        sender.sendMessage("§6--- End ---");
    }

    // -------------------------------------------------------------------------
    // /px logs launcher [filename] [n]
    // /px logs launcher [n]            ← when only a number is given
    // -------------------------------------------------------------------------

    private void handleLauncher(CommandSender sender, String[] args) {
        LogShippingModule module = shippingModule();
        if (module == null) {
            sender.sendMessage("§c[PerformanceX] Log shipping module is not enabled.");
            return;
        }

        List<File> launcherLogs = module.listLauncherLogs();
        if (launcherLogs.isEmpty()) {
            sender.sendMessage("§7[PerformanceX] No launcher logs found in launcher-logs/");
            sender.sendMessage("§7Make sure the PerformanceX Launcher is configured and has run.");
            return;
        }

        // Determine which file to tail.
        File target = launcherLogs.get(0);
        // Without a file argument, the first entry returned by listLauncherLogs is tailed.
        int lines = DEFAULT_TAIL;

        // The second argument is taken as a line count if it parses as an integer, and otherwise
        // as a file name. So "/px logs launcher 50" tails the first file for 50 lines.
        if (args.length >= 2) {
            // Try to parse as a number first (e.g. /px logs launcher 50).
            try {
                lines = Integer.parseInt(args[1]);
            } catch (NumberFormatException e) {
                // It's a filename reference.
                String name = args[1];
                target = null;
                for (File f : launcherLogs) {
                    // A name matches exactly or with ".log" appended, so "latest" finds
                    // latest.log.
                    if (f.getName().equals(name) || f.getName().equals(name + ".log")) {
                        target = f;
                        break;
                    }
                }
                if (target == null) {
                    sender.sendMessage("§c[PerformanceX] Launcher log not found: " + name);
                    sender.sendMessage("§7Use /px logs list to see available files.");
                    return;
                }
            }
        }
        // A third argument overrides the count, including one already set by a numeric second
        // argument; a non-numeric third argument is ignored.
        if (args.length >= 3) {
            try { lines = Integer.parseInt(args[2]); } catch (NumberFormatException ignored) {}
        }
        lines = Math.max(1, Math.min(lines, MAX_TAIL_LINES));

        // The anonymous Runnable can capture only effectively final locals, hence these final
        // copies.
        final File logFile    = target;
        final int  lineCount  = lines;
        final CommandSender finalSender = sender;

        // Read file and output async.
        plugin.scheduler().runAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    // tailFile is asked for at most lineCount lines. Any exception from reading is
                    // caught and reported to the sender rather than escaping the task.
                    List<String> content = LogShippingModule.tailFile(logFile, lineCount);
                    java.text.SimpleDateFormat sdf =
                            new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm");
                    // SimpleDateFormat formats the modification time in the JVM's default time
                    // zone.
                    String modified = sdf.format(new java.util.Date(logFile.lastModified()));

                    finalSender.sendMessage("§6--- " + logFile.getName()
                            + " (last modified: " + modified + ") ---");
                    if (content.isEmpty()) {
                        finalSender.sendMessage("§7(empty)");
                    } else {
                        for (String line : content) {
                            // Colour is chosen by substring. ERROR or SEVERE is tested before
                            // WARN, so a line holding both is red; lines with neither are grey.
                            if (line.contains("ERROR") || line.contains("SEVERE")) {
                                finalSender.sendMessage("§c" + line);
                            } else if (line.contains("WARN")) {
                                finalSender.sendMessage("§e" + line);
                            } else {
                                finalSender.sendMessage("§7" + line);
                            }
                        }
                    }
                    finalSender.sendMessage("§6--- End (" + content.size() + " lines) ---");
                } catch (Exception e) {
                    finalSender.sendMessage("§c[PerformanceX] Error reading launcher log: "
                            + e.getMessage());
                }
            }
        });
    }

    // -------------------------------------------------------------------------
    // /px logs list
    // -------------------------------------------------------------------------

    private void handleList(CommandSender sender, String[] args) {
        LogShippingModule module = shippingModule();
        if (module == null) {
            sender.sendMessage("§c[PerformanceX] Log shipping module is not enabled.");
            return;
        }

        // Files are numbered from 1 in the order listLauncherLogs returns them. Sizes are
        // truncated to whole kilobytes, so a 900-byte file shows as 0 KB.
        List<File> launcherLogs = module.listLauncherLogs();
        sender.sendMessage("§6--- Launcher Log Files ---");
        if (launcherLogs.isEmpty()) {
            sender.sendMessage("§7No launcher logs found. Run the PerformanceX Launcher first.");
        } else {
            java.text.SimpleDateFormat sdf =
                    new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm");
            for (int i = 0; i < launcherLogs.size(); i++) {
                File f = launcherLogs.get(i);
                long sizeKb = f.length() / 1024;
                String modified = sdf.format(new java.util.Date(f.lastModified()));
                sender.sendMessage("§7[" + (i + 1) + "] §f" + f.getName()
                        + " §7(" + sizeKb + " KB, " + modified + ")");
            }
            sender.sendMessage("§7Use §f/px logs launcher <filename> §7to view a file.");
        }

        // Also show server logs directory.
        File serverRoot = module.listLauncherLogs().isEmpty()
                ? plugin.getDataFolder().getParentFile().getParentFile()
                : launcherLogs.get(0).getParentFile().getParentFile();
        // The server root is taken two levels above the first launcher log file, or, when there is
        // none, two levels above the plugin data folder; its logs directory is listed.
        File logsDir = new File(serverRoot, "logs");
        if (logsDir.isDirectory()) {
            // listFiles returns null on an I/O error, which is why null is checked alongside
            // empty.
            File[] serverLogs = logsDir.listFiles();
            if (serverLogs != null && serverLogs.length > 0) {
                sender.sendMessage("§6--- Server Logs (logs/) ---");
                // Sort newest first, show top 10.
                List<File> serverLogList = new ArrayList<>();
                for (File f : serverLogs) {
                    if (f.isFile()) serverLogList.add(f);
                }
                // Only regular files are kept, sorted newest first by modification time. At most
                // 10 are printed, so 14 files print 10 rows and then "... and 4 more."
                Collections.sort(serverLogList, new Comparator<File>() {
                    @Override public int compare(File a, File b) {
                        return Long.compare(b.lastModified(), a.lastModified());
                    }
                });
                int shown = Math.min(serverLogList.size(), 10);
                for (int i = 0; i < shown; i++) {
                    File f = serverLogList.get(i);
                    long sizeKb = f.length() / 1024;
                    sender.sendMessage("§7  §f" + f.getName() + " §7(" + sizeKb + " KB)");
                }
                if (serverLogList.size() > 10) {
                    sender.sendMessage("§7  ... and " + (serverLogList.size() - 10) + " more.");
                }
            }
        }
    }

    // -------------------------------------------------------------------------
    // Helpers
    // -------------------------------------------------------------------------

    private void showHelp(CommandSender sender) {
        sender.sendMessage("§6--- PerformanceX Logs ---");
        sender.sendMessage("§e/px logs send §7— ship a health snapshot now");
        sender.sendMessage("§e/px logs tail [n] §7— last n buffered warnings");
        sender.sendMessage("§e/px logs launcher [file] [n] §7— tail launcher log");
        sender.sendMessage("§e/px logs list §7— list available log files");
    }

    /**
     * The module is looked up by the fixed key log-shipping. A missing entry, a different type or
     * a disabled module all yield null, which every handler reports as not enabled.
     */
    private LogShippingModule shippingModule() {
        Object m = plugin.moduleManager().all().get("log-shipping");
        if (m instanceof LogShippingModule && ((LogShippingModule) m).isEnabled()) {
            return (LogShippingModule) m;
        }
        return null;
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String[] args) {
        // Only the action name is completed; file names and counts get no suggestions.
        if (args.length == 1) {
            List<String> subs = Arrays.asList("send", "tail", "launcher", "list");
            List<String> result = new ArrayList<>();
            for (String s : subs) {
                if (s.startsWith(args[0].toLowerCase())) result.add(s);
            }
            return result;
        }
        return Collections.emptyList();
    }
}
