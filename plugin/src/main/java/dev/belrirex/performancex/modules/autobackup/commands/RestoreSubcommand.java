package dev.belrirex.performancex.modules.autobackup.commands;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.commands.Subcommand;
import dev.belrirex.performancex.core.Msg;
import dev.belrirex.performancex.modules.autobackup.AutoBackupModule;
import dev.belrirex.performancex.modules.autobackup.BackupRestorer;
import dev.belrirex.performancex.modules.autobackup.storage.StorageBackend;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.CommandSender;

/**
 * Handles all {@code /px restore} subcommands:
 * <pre>
 *   restore list [backend]         — list available backups (cached for by-number lookup)
 *   restore &lt;name|#&gt; &lt;filter&gt;    — stage a restore (requires confirm)
 *   restore confirm                — execute the staged restore
 *   restore cancel                 — discard the staged restore
 * </pre>
 *
 * Restore filters: {@code all}, {@code world:&lt;name&gt;}, {@code plugins:&lt;name&gt;}, {@code config:&lt;path&gt;}
 * Backup names can be given by number from the last list call (e.g. {@code restore 1 all}).
 */
public final class RestoreSubcommand implements Subcommand {

    private final PerformanceXPlugin plugin;
    private final AutoBackupModule module;

    /** Lightweight record for a staged restore awaiting confirmation. */
    private static final class PendingRestore {
        /**
         * The backend is fixed at staging time, and confirm downloads from this exact instance.
         */
        final String backupName;
        final String targetFilter;
        final StorageBackend backend;
        PendingRestore(String backupName, String targetFilter, StorageBackend backend) {
            this.backupName = backupName;
            this.targetFilter = targetFilter;
            this.backend = backend;
        }
    }

    /** Per-sender cache of the last {@code restore list} result (index-ordered). */
    private final Map<String, List<String>> lastListResult = new HashMap<>();
    /** Per-sender id of the backend that the last cached list came from. */
    private final Map<String, String> lastListBackend = new HashMap<>();

    /** Per-sender pending restore awaiting {@code confirm} or {@code cancel}. */
    private final Map<String, PendingRestore> pendingRestores = new HashMap<>();

    public RestoreSubcommand(PerformanceXPlugin plugin, AutoBackupModule module) {
        this.plugin = plugin;
        this.module = module;
    }

    @Override public String name()       { return "restore"; }
    @Override public String permission() { return "performancex.command.restore"; }
    @Override public String usage()      {
        return "restore list [backend] | restore <name|#> <filter> | restore confirm | restore cancel";
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        // With no arguments, usage is shown and nothing is staged.
        if (args.length == 0) { sendUsage(sender); return; }

        String sub = args[0].toLowerCase();
        switch (sub) {
            case "list":    handleList(sender, args);    break;
            case "confirm": handleConfirm(sender);       break;
            case "cancel":  handleCancel(sender);        break;
            // Any other first word is treated as a backup name or number. Because keywords match
            // case-insensitively, a backup literally named "list", "confirm" or "cancel" cannot be
            // staged this way.
            default:        handleStage(sender, args);   break;
        }
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String[] args) {
        if (args.length == 1) {
            List<String> opts = new ArrayList<>();
            opts.add("list");
            opts.add("confirm");
            opts.add("cancel");
            // Suggest cached backup names
            List<String> last;
            synchronized (lastListResult) {
                last = lastListResult.get(sender.getName());
            }
            // Names cached from this sender's last list are offered too. Matching lowercases both
            // sides, but names keep their original case.
            if (last != null) {
                opts.addAll(last);
            }
            String pfx = args[0].toLowerCase();
            List<String> filtered = new ArrayList<>();
            for (String o : opts) if (o.toLowerCase().startsWith(pfx)) filtered.add(o);
            return filtered;
        }
        // Filter hints apply only when the first word is a backup reference, not a keyword. They
        // are not prefix-filtered and use the ':' form, which staging turns into '/'.
        if (args.length == 2 && !"list".equals(args[0].toLowerCase())
                && !"confirm".equals(args[0].toLowerCase())
                && !"cancel".equals(args[0].toLowerCase())) {
            List<String> filters = new ArrayList<>();
            filters.add("all");
            filters.add("world:");
            filters.add("plugins:");
            filters.add("config:");
            return filters;
        }
        return Collections.emptyList();
    }

    // ---------------------------------------------------------------- handlers

    /**
     * List available backups for the given backend.
     * Results are cached so the next {@code restore <n> <filter>} call can
     * accept a number instead of a full filename.
     */
    private void handleList(CommandSender sender, String[] args) {
        // resolveBackend compares ids ignoring case anyway; lowercasing here affects only the
        // error text.
        String backendId = args.length >= 2 ? args[1].toLowerCase() : null;
        final StorageBackend backend = resolveBackend(backendId);
        // Null means either no backends exist or none matches the given id.
        if (backend == null) {
            Msg.err(sender, "No enabled backends configured" +
                    (backendId != null ? " with id §f" + backendId : "") + ".");
            return;
        }
        Msg.info(sender, "Listing backups from §e" + backend.id() + "§7…");

        // backend.listBackups() may block, so it runs in an async task.
        plugin.scheduler().runAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    List<String> names = backend.listBackups();
                    // An empty result returns before caching, so the sender's previous cached
                    // list, if any, stays in use for numbered lookups.
                    if (names.isEmpty()) {
                        Msg.warn(sender, "No backups found on §f" + backend.id() + "§e.");
                        return;
                    }
                    // Cache for index-based restore
                    synchronized (lastListResult) {
                        lastListResult.put(sender.getName(), new ArrayList<>(names));
                        lastListBackend.put(sender.getName(), backend.id());
                    }

                    Msg.header(sender, "Backups on " + backend.id() +
                            " §7(" + names.size() + " total)");
                    // Numbers are shown 1-based; resolveBackupName subtracts 1 to get the cache
                    // index.
                    for (int i = 0; i < names.size(); i++) {
                        sender.sendMessage(
                                "  §8[§e" + (i + 1) + "§8] §f" + names.get(i));
                    }
                    Msg.info(sender, "Use: §e/px restore <name|#> <all|world:<n>|plugins:<n>|config:<p>>");
                } catch (Exception e) {
                    Msg.err(sender, "Failed to list backups: " + e.getMessage());
                    plugin.getLogger().warning("[AutoBackup] listBackups() error: " + e.getMessage());
                }
            }
        });
    }

    /**
     * Stage a restore — resolve the backup name (by number or literal), validate
     * the filter, and store as a PendingRestore for the sender.
     */
    private void handleStage(CommandSender sender, String[] args) {
        // A name or number and a filter are both required.
        if (args.length < 2) { sendUsage(sender); return; }

        String nameOrNum = args[0];
        String rawFilter = args[1];

        // Resolve backup name (number or literal)
        String backupName;
        String listBackendId;
        synchronized (lastListResult) {
            backupName = resolveBackupName(sender.getName(), nameOrNum);
            listBackendId = lastListBackend.get(sender.getName());
        }
        if (backupName == null) {
            Msg.err(sender, "Could not resolve §f" + nameOrNum + "§c. " +
                    "Run §e/px restore list§c first.");
            return;
        }

        // Validate filter
        String targetFilter = rawFilter.replace(':', '/');
        // The check runs after every ':' becomes '/': "world:world_nether" gives
        // "world/world_nether" and "config:a:b" gives "config/a/b". The check is case-sensitive
        // ("ALL" is rejected) and accepts an empty name after the prefix.
        if (!"all".equals(targetFilter)
                && !targetFilter.startsWith("world/")
                && !targetFilter.startsWith("plugins/")
                && !targetFilter.startsWith("config/")) {
            Msg.err(sender, "Invalid filter §f" + rawFilter + "§c. " +
                    "Use: §fall §c| §fworld:<name> §c| §fplugins:<name> §c| §fconfig:<path>");
            return;
        }

        // Only "all" needs op or the extra permission; the narrower filters need only the base
        // restore permission.
        if ("all".equals(targetFilter) && !sender.isOp()
                && !sender.hasPermission("performancex.command.restore.all")) {
            Msg.err(sender, "You need §fperformancex.command.restore.all §c(or op) " +
                    "to restore everything.");
            return;
        }

        // Resolve backend
        final StorageBackend backend = resolveBackend(listBackendId);
        // Staging takes the backend the sender's last list came from, or the first enabled one.
        if (backend == null) {
            Msg.err(sender, "No enabled storage backends are configured.");
            return;
        }

        // Stage it
        pendingRestores.put(sender.getName(),
                new PendingRestore(backupName, targetFilter, backend));

        // Each sender holds at most one staged restore; staging again replaces the previous one.
        Msg.header(sender, "Staged Restore");
        sender.sendMessage(Msg.row("Backup", backupName));
        sender.sendMessage(Msg.row("Filter", targetFilter));
        sender.sendMessage(Msg.row("Backend", backend.id()));
        if ("all".equals(targetFilter) || targetFilter.startsWith("world/")) {
            Msg.warn(sender, "\u26a0 Restoring worlds requires a server restart to take effect safely!");
        }
        sender.sendMessage(Msg.ok("Run §e/px restore confirm §ato proceed, or §e/px restore cancel §ato abort."));
    }

    /** Execute the staged restore. */
    private void handleConfirm(CommandSender sender) {
        // The pending entry is removed before the task runs, so a repeated confirm cannot start it
        // twice. After a failure, the restore must be staged again.
        final PendingRestore pending = pendingRestores.remove(sender.getName());
        if (pending == null) {
            Msg.err(sender, "No staged restore. Run §e/px restore <name> <filter>§c first.");
            return;
        }

        Msg.warn(sender, "Starting restore of §f" + pending.backupName
                + " §efrom §f" + pending.backend.id() + "§e…");

        plugin.scheduler().runAsync(new Runnable() {
            @Override
            public void run() {
                File tempDir = module.getTempDir();
                // The temp file name is made unique by the current time in milliseconds.
                File tempZip = new File(tempDir, "restore-" + System.currentTimeMillis() + ".zip");
                try {
                    Msg.info(sender, "Downloading backup…");
                    pending.backend.download(pending.backupName, tempZip);

                    // Two levels up from the data folder: plugins/<plugin> becomes plugins, which
                    // becomes the server root.
                    File serverRoot = plugin.getDataFolder().getParentFile().getParentFile();
                    Msg.info(sender, "Extracting (filter: §f" + pending.targetFilter + "§7)…");
                    BackupRestorer.restore(tempZip, pending.targetFilter, serverRoot, plugin.getLogger());
                    Msg.ok(sender, "Restore complete — §f" + pending.backupName);

                    if ("all".equals(pending.targetFilter)
                            || pending.targetFilter.startsWith("world/")) {
                        Msg.warn(sender, "World data restored. Restart the server for changes to take effect.");
                    }
                } catch (Exception e) {
                    Msg.err(sender, "Restore failed: " + e.getMessage());
                    plugin.getLogger().severe("[AutoBackup] Restore error: " + e.getMessage());
                    e.printStackTrace();
                } finally {
                    // The downloaded zip is deleted after both success and failure; a failed
                    // delete is only logged.
                    if (tempZip.exists() && !tempZip.delete()) {
                        plugin.getLogger().warning("[AutoBackup] Could not delete temp file: "
                                + tempZip.getAbsolutePath());
                    }
                }
            }
        });
    }

    /** Cancel a staged restore. */
    private void handleCancel(CommandSender sender) {
        PendingRestore removed = pendingRestores.remove(sender.getName());
        if (removed == null) {
            Msg.info(sender, "No pending restore to cancel.");
        } else {
            Msg.ok(sender, "Restore of §f" + removed.backupName + " §acancelled.");
        }
    }

    // ---------------------------------------------------------------- helpers

    /**
     * Resolve a backup name from either a number (1-based, from last list) or a literal name.
     */
    private String resolveBackupName(String senderName, String nameOrNum) {
        // Check if it looks like a number
        boolean looksLikeNumber = !nameOrNum.isEmpty();
        // Only all-digit input counts as a number. Empty input, and signed input such as "-1",
        // falls through to name matching.
        for (int i = 0; i < nameOrNum.length(); i++) {
            if (!Character.isDigit(nameOrNum.charAt(i))) { looksLikeNumber = false; break; }
        }
        if (looksLikeNumber) {
            List<String> last = lastListResult.get(senderName);
            if (last == null) return null;
            try {
                // Digit strings too large for an int, e.g. "99999999999", throw here and resolve
                // to null.
                int idx = Integer.parseInt(nameOrNum) - 1;
                // "0" gives index -1, which is rejected, as is anything past the cached list.
                if (idx < 0 || idx >= last.size()) return null;
                return last.get(idx);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        // Names ending in ".zip" are accepted as-is, without checking the cache.
        if (nameOrNum.endsWith(".zip")) {
            return nameOrNum; // exact filename
        }
        // Literal name — try an exact-match or prefix-match in the last list
        List<String> last = lastListResult.get(senderName);
        if (last != null) {
            // The first cached name that matches exactly or by prefix wins, in list order. An
            // earlier prefix match therefore beats a later exact match.
            for (String name : last) {
                if (name.equals(nameOrNum) || name.startsWith(nameOrNum)) return name;
            }
        }
        // Otherwise accept the literal name only if it has the backup prefix
        if (nameOrNum.startsWith("performancex-backup-")) return nameOrNum;
        // Reached when nothing in the cache matched and the name lacks the backup prefix.
        return null;
    }

    /**
     * Return the first enabled backend matching {@code backendId},
     * or the first enabled backend if {@code backendId} is null.
     */
    private StorageBackend resolveBackend(String backendId) {
        List<StorageBackend> backends = module.getBackends();
        if (backends == null || backends.isEmpty()) return null;
        // With no id, the first backend in the module's list is returned.
        if (backendId == null) return backends.get(0);
        for (StorageBackend b : backends) {
            // Backend ids match ignoring case.
            if (b.id().equalsIgnoreCase(backendId)) return b;
        }
        return null;
    }

    private void sendUsage(CommandSender sender) {
        Msg.header(sender, "/px restore");
        Msg.cmd(sender, "/px restore list [backend]",         "List available backups");
        Msg.cmd(sender, "/px restore <name|#> <filter>",      "Stage a restore (then confirm)");
        Msg.cmd(sender, "/px restore confirm",                "Execute the staged restore");
        Msg.cmd(sender, "/px restore cancel",                 "Discard the staged restore");
        Msg.info(sender, "Filters: §fall §7| §fworld:<name> §7| §fplugins:<name> §7| §fconfig:<path>");
    }
}
