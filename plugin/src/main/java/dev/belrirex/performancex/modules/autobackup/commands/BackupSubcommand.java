/*
 * Routes the first argument of the backup command to one handler per action, and each handler
 * reports back to the sender through the Msg helpers. Every call first looks up whatever the
 * module manager holds under "auto-backup" and stops unless that is an enabled AutoBackupModule.
 * The handlers then act on the module instance given to the constructor: they trigger backups,
 * toggle watchers and read its BackupProgress snapshot, temp directory and backend list. Status
 * reads the module's config file on an async scheduler task, while reload goes back through the
 * module manager under the same key.
 */
package dev.belrirex.performancex.modules.autobackup.commands;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.commands.Subcommand;
import dev.belrirex.performancex.core.Msg;
import dev.belrirex.performancex.modules.autobackup.AutoBackupModule;
import dev.belrirex.performancex.modules.autobackup.BackupProgress;
import dev.belrirex.performancex.modules.autobackup.storage.StorageBackend;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * Handles all {@code /px backup} subcommands:
 * <pre>
 *   backup now             — trigger backup immediately
 *   backup watch           — toggle live progress for your session
 *   backup progress        — snapshot of the current backup progress
 *   backup status          — show module config / schedule info
 *   backup backends        — list active storage backend IDs
 *   backup list            — redirect to &lt;/px restore list&gt;
 *   backup reload          — hot-reload the module configuration
 *   backup help            — usage summary
 * </pre>
 */
public final class BackupSubcommand implements Subcommand {

    /**
     * Supplies the module manager, config manager and scheduler; this class uses it only for those
     * lookups.
     */
    private final PerformanceXPlugin plugin;
    /**
     * Handlers act on this field, while the enable check in execute inspects whatever the manager
     * currently holds under the key, not this field.
     */
    private final AutoBackupModule module;

    public BackupSubcommand(PerformanceXPlugin plugin, AutoBackupModule module) {
        this.plugin = plugin;
        this.module = module;
    }

    @Override public String name()       { return "backup"; }
    @Override public String permission() { return "performancex.command.backup"; }
    @Override public String usage()      { return "backup <now|watch|progress|status|backends|list|reload|help>"; }

    @Override
    public void execute(CommandSender sender, String[] args) {
        // ---- Guard: must have the module enabled ----
        Object modObj = plugin.moduleManager().all().get("auto-backup");
        // instanceof is false for null, so a missing key or a module of another type fails the
        // same way as a disabled module.
        if (!(modObj instanceof AutoBackupModule) || !((AutoBackupModule) modObj).isEnabled()) {
            Msg.err(sender, "Auto Backup is not enabled. Check config.yml.");
            return;
        }

        // An empty argument list shows the help text rather than an error.
        if (args.length == 0) {
            sendHelp(sender);
            return;
        }

        // Lower-casing makes the match case-insensitive, so "NOW" runs handleNow, while the
        // unknown-subcommand error echoes the argument as typed.
        String sub = args[0].toLowerCase();
        switch (sub) {
            case "now":      handleNow(sender);       break;
            case "watch":    handleWatch(sender);     break;
            case "progress": handleProgress(sender);  break;
            case "status":   handleStatus(sender);    break;
            case "backends": handleBackends(sender);  break;
            case "list":     handleList(sender);      break;
            case "reload":   handleReload(sender);    break;
            case "help":     sendHelp(sender);        break;
            default:
                Msg.err(sender, "Unknown subcommand §f" + args[0] + "§c. Use §e/px backup help§c.");
                break;
        }
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String[] args) {
        // Only the first argument gets suggestions, filtered by lower-cased prefix: "r" leaves
        // only reload, and an empty argument matches all eight options.
        if (args.length == 1) {
            List<String> opts = new ArrayList<>();
            opts.add("now");
            opts.add("watch");
            opts.add("progress");
            opts.add("status");
            opts.add("backends");
            opts.add("list");
            opts.add("reload");
            opts.add("help");
            String pfx = args[0].toLowerCase();
            List<String> filtered = new ArrayList<>();
            for (String o : opts) if (o.startsWith(pfx)) filtered.add(o);
            return filtered;
        }
        // Later arguments get no suggestions.
        return Collections.emptyList();
    }

    // ---------------------------------------------------------------- handlers

    /** Trigger the backup immediately. */
    private void handleNow(CommandSender sender) {
        // The confirmation is sent before triggerBackup is called, so the sender sees it even if
        // that call takes time or throws.
        Msg.ok(sender, "Backup started in background. Watch with §e/px backup watch§a.");
        module.triggerBackup();
    }

    /**
     * Toggle live progress-bar alerts for the issuing sender.
     */
    private void handleWatch(CommandSender sender) {
        // The returned flag is the new state; true leads to the "Watch enabled" reply.
        boolean nowWatching = module.toggleWatcher(sender);
        if (nowWatching) {
            Msg.ok(sender, "Watch enabled \u2014 you'll receive live updates during any backup.");
            // Enabling still succeeds when nothing is running; the sender only gets an extra note.
            if (!module.getProgress().isActive()) {
                Msg.info(sender, "No backup is currently running; you'll be notified when the next one starts.");
            }
        } else {
            Msg.info(sender, "Watch disabled.");
        }
    }

    /** One-time progress snapshot. */
    private void handleProgress(CommandSender sender) {
        BackupProgress p = module.getProgress();
        BackupProgress.Phase phase = p.phase();

        Msg.header(sender, "Backup Progress");

        // IDLE returns right after the header, so none of the rows below are printed.
        if (phase == BackupProgress.Phase.IDLE) {
            Msg.info(sender, "No backup has run yet.");
            return;
        }

        String phaseStr;
        // Any phase not named in these cases falls to the default branch and shows its enum name
        // in grey.
        switch (phase) {
            case SAVING:    phaseStr = "§eSaving world data…"; break;
            case ARCHIVING: phaseStr = "§eArchiving"; break;
            case UPLOADING: phaseStr = "§eUploading §8→ §f" + p.currentBackend(); break;
            case DONE:      phaseStr = "§aComplete"; break;
            case FAILED:    phaseStr = "§cFailed"; break;
            default:        phaseStr = "§7" + phase.name(); break;
        }
        sender.sendMessage(Msg.row("Phase", phaseStr));
        sender.sendMessage(Msg.row("Backup", p.backupName()));

        // File and byte counters are left out while SAVING, and the current file row only appears
        // during ARCHIVING when the name is non-empty.
        if (phase != BackupProgress.Phase.SAVING) {
            long files   = p.filesWritten();
            long skipped = p.filesSkipped();
            long bytes   = p.bytesRaw();
            sender.sendMessage(Msg.row("Files",
                    "§e" + files + " §7packed" + (skipped > 0 ? " §8/ §e" + skipped + " §7skipped" : "")));
            sender.sendMessage(Msg.row("Raw data", "§e" + formatBytes(bytes)));
            String cur = p.currentFile();
            if (!cur.isEmpty() && phase == BackupProgress.Phase.ARCHIVING) {
                sender.sendMessage(Msg.row("Current", cur));
            }
        }
        if (phase == BackupProgress.Phase.DONE) {
            long size = p.archiveSizeBytes();
            // A zero or negative archive size is not shown.
            if (size > 0) sender.sendMessage(Msg.row("Archive", "§e" + formatBytes(size)));
        }
        if (phase == BackupProgress.Phase.FAILED) {
            sender.sendMessage(Msg.row("Error", "§c" + p.errorMessage()));
        }
        long elapsedMs = p.elapsedMs();
        // A zero elapsed time prints no row.
        if (elapsedMs > 0) {
            sender.sendMessage(Msg.row("Elapsed", "§e" + AutoBackupModule.formatElapsed(elapsedMs)));
        }
    }

    /**
     * Each unit step uses integer division by 1024, so values are truncated: 1536 bytes gives "1
     * KB", and 5,000,000 bytes gives 4882 KB, then "4 MB". Anything from 1024 MB up is shown in
     * whole GB, and negative input falls into the bytes branch.
     */
    private static String formatBytes(long bytes) {
        if (bytes < 1024L) return bytes + " B";
        long kb = bytes / 1024L;
        if (kb < 1024L) return kb + " KB";
        long mb = kb / 1024L;
        if (mb < 1024L) return mb + " MB";
        return (mb / 1024L) + " GB";
    }

    /** Print schedule + backend config. */
    private void handleStatus(CommandSender sender) {
        // Reading the config and listing the temp directory run on an async task, and the rows are
        // also sent from that task.
        plugin.scheduler().runAsync(new Runnable() {
            @Override
            public void run() {
                FileConfiguration cfg = plugin.configManager().getModuleConfig("auto-backup");
                // Each getter's second argument is what appears when the key is absent, e.g. a
                // config without "retention" shows 7 backups.
                final String schedule   = cfg.getString("schedule", "every 24h");
                final int compression  = cfg.getInt("compression-level", 6);
                final int retention    = cfg.getInt("retention", 7);
                final boolean inclWorlds  = cfg.getBoolean("include.worlds", true);
                final boolean inclPlugins = cfg.getBoolean("include.plugins", true);
                final boolean preBackupSave = cfg.getBoolean("pre-backup-save", true);

                // Temp dir file count
                File tempDir = module.getTempDir();
                // The count stays 0 when the directory is unset or missing, or when listFiles
                // returns null; it counts direct entries only, not files in subfolders.
                int tempCount = 0;
                if (tempDir != null && tempDir.exists()) {
                    File[] files = tempDir.listFiles();
                    if (files != null) tempCount = files.length;
                }

                // Backends
                java.util.List<StorageBackend> backends = module.getBackends();
                StringBuilder backendSb = new StringBuilder();
                // Ids are joined with grey commas, e.g. backends "a" and "b" give "§fa§7, §fb",
                // and a null or empty list prints "none" in red.
                if (backends != null && !backends.isEmpty()) {
                    for (int i = 0; i < backends.size(); i++) {
                        if (i > 0) backendSb.append("§7, ");
                        backendSb.append("§f").append(backends.get(i).id());
                    }
                } else {
                    backendSb.append("§cnone");
                }

                Msg.header(sender, "Auto Backup Status");
                sender.sendMessage(Msg.row("Schedule", schedule));
                sender.sendMessage(Msg.row("Backends", backendSb.toString()));
                sender.sendMessage(Msg.row("Compression", "§e" + compression));
                sender.sendMessage(Msg.row("Retention", "§e" + retention + " §7backup(s)"));
                sender.sendMessage(Msg.row("Include worlds",  Msg.yesNo(inclWorlds)));
                sender.sendMessage(Msg.row("Incl. plugins",   Msg.yesNo(inclPlugins)));
                sender.sendMessage(Msg.row("Pre-save",        Msg.yesNo(preBackupSave)));
                sender.sendMessage(Msg.row("Temp dir files",  "§e" + tempCount));
            }
        });
    }

    /** List active storage backend IDs. */
    private void handleBackends(CommandSender sender) {
        java.util.List<StorageBackend> backends = module.getBackends();
        // A null list is handled like an empty one and reported as an error instead of an empty
        // header.
        if (backends == null || backends.isEmpty()) {
            Msg.err(sender, "No active storage backends configured.");
            return;
        }
        // The header carries the count, followed by one indented line per backend id.
        Msg.header(sender, "Active Backends (" + backends.size() + ")");
        for (StorageBackend b : backends) {
            sender.sendMessage("    §8· §f" + b.id());
        }
    }

    /** Redirect to /px restore list. */
    private void handleList(CommandSender sender) {
        // Only sends a pointer to the restore command; it lists nothing itself.
        Msg.info(sender, "Use §e/px restore list §7to browse available backups.");
    }

    /** Hot-reload the module config. */
    private void handleReload(CommandSender sender) {
        Msg.info(sender, "Reloading Auto Backup module…");
        // Reload goes through the module manager by key, and the boolean result only selects which
        // reply is sent; details are left to the console log.
        boolean ok = plugin.moduleManager().reload("auto-backup");
        if (ok) {
            Msg.ok(sender, "Auto Backup reloaded successfully.");
        } else {
            Msg.err(sender, "Reload failed — check console for details.");
        }
    }

    /** Usage summary. */
    private void sendHelp(CommandSender sender) {
        // The entries here mirror the switch in execute, so a new subcommand needs a help line, a
        // case there and a tab-complete option.
        Msg.header(sender, "/px backup");
        Msg.cmd(sender, "/px backup now",          "Trigger an immediate backup");
        Msg.cmd(sender, "/px backup watch",        "Toggle live progress updates (personal)");
        Msg.cmd(sender, "/px backup progress",     "One-time progress snapshot");
        Msg.cmd(sender, "/px backup status",       "Schedule, backends, and settings");
        Msg.cmd(sender, "/px backup backends",     "List active storage backend IDs");
        Msg.cmd(sender, "/px backup list",         "→ /px restore list");
        Msg.cmd(sender, "/px backup reload",       "Hot-reload the module config");
        Msg.info(sender, "To restore a backup, use §e/px restore§7.");
    }
}
