/*
 * Builds a zip backup of the server's world folders, its plugins directory and any extra
 * configured paths, then copies that archive to every enabled storage backend and prunes old
 * copies on each. A repeating async task checks the parsed schedule once a minute and calls
 * runBackup when the next due time has passed. runBackup can also be started through
 * triggerBackup, which is used by the startup run and is public for other callers. An atomic flag
 * allows only one backup at a time. A shared BackupProgress object is written by the running
 * backup and read by a separate watcher task, which streams status lines to the senders who
 * toggled watch mode.
 */
package dev.belrirex.performancex.modules.autobackup;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.module.AbstractModule;
import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.modules.autobackup.commands.BackupSubcommand;
import dev.belrirex.performancex.modules.autobackup.commands.RestoreSubcommand;
import dev.belrirex.performancex.modules.autobackup.storage.FtpStorage;
import dev.belrirex.performancex.modules.autobackup.storage.LocalStorage;
import dev.belrirex.performancex.modules.autobackup.storage.RcloneStorage;
import dev.belrirex.performancex.modules.autobackup.storage.S3Storage;
import dev.belrirex.performancex.modules.autobackup.storage.SftpStorage;
import dev.belrirex.performancex.modules.autobackup.storage.StorageBackend;
import dev.belrirex.performancex.modules.itemclear.ClearSchedule;
import dev.belrirex.performancex.modules.notifications.NotificationModule;
import dev.belrirex.performancex.modules.notifications.NotificationType;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

/**
 * Auto Backup module for PerformanceX.
 *
 * Archives worlds, plugins and extra paths on a schedule and uploads the archive
 * to the configured backends: Local, S3, SFTP, Rclone, FTP.
 */
public final class AutoBackupModule extends AbstractModule {

    /**
     * Serves as both the module id and the key passed to getModuleConfig, so the config section
     * and the module registry entry share this name.
     */
    public static final String ID = "auto-backup";

    // ---- Config ----
    private ClearSchedule schedule;
    /**
     * When true, runBackup queues a console save-all and then sleeps saveWaitSeconds before
     * collecting sources.
     */
    private boolean preBackupSave = true;
    private int saveWaitSeconds = 3;
    private boolean includeWorlds = true;
    private boolean includePlugins = true;
    private List<String> extraIncludes = new ArrayList<>();
    private List<String> excludePatterns = new ArrayList<>();
    /**
     * Passed to BackupArchiver and checked by rangeInt against bounds 0 and 9 on each readConfig.
     */
    private int compressionLevel = 6;
    /**
     * Handed to pruneOld on every backend after each upload attempt, so each backend applies the
     * same keep count.
     */
    private int retention = 7;
    /**
     * Rebuilt from scratch on each readConfig. Its order (local, s3, sftp, rclone, ftp) is the
     * order of uploads.
     */
    private List<StorageBackend> backends = new ArrayList<>();

    /**
     * Set with compareAndSet at the start of runBackup and cleared in its finally block. This is
     * what lets scheduled, startup and manual runs share one backup slot.
     */
    private final AtomicBoolean backupInProgress = new AtomicBoolean(false);
    /**
     * This one instance is reset at the start of every run, and the watcher task reads it
     * concurrently. Its state after a run stays readable until the next reset.
     */
    private final BackupProgress progress = new BackupProgress();
    private TaskHandle schedulerTask;
    /**
     * Kept across reloads, while readConfig zeroes nextRunMillis. The next due time is then
     * recomputed from the last actual run time.
     */
    private long lastRunMillis = 0L;
    /** The next due time, taken once from the schedule; 0 until the first check after (re)load. */
    private long nextRunMillis = 0L;
    /**
     * Holds the archive while it is built and uploaded. runBackup deletes the file once it
     * finishes, whether it succeeded or failed.
     */
    private File tempDir;

    // Notifications
    private boolean notifyStart   = true;
    private boolean notifyComplete = true;
    private boolean notifyFail    = true;
    private String  msgStart   = "<yellow>[PerformanceX] <gray>Backup started.";
    private String  msgComplete = "<green>[PerformanceX] <gray>Backup complete: <white>{name} <gray>({size})";
    private String  msgFail    = "<red>[PerformanceX] <gray>Backup failed: <white>{error}";

    // Watch command
    private int watchIntervalSeconds = 3;
    // Restart safety
    private String restartBehavior = "delay";
    /**
     * Read from restart-safety and exposed only through getMaxRestartDelaySeconds, together with
     * restartBehavior. This class does not act on either value itself.
     */
    private int maxRestartDelaySeconds = 300;
    private boolean runOnStart = false;
    private int runOnStartDelaySeconds = 60;
    /**
     * Copy-on-write, so tickWatchers can remove offline players while iterating. Its iterator
     * works over a snapshot and does not throw on concurrent change.
     */
    private final List<CommandSender> watchers = new CopyOnWriteArrayList<>();
    private TaskHandle watcherTask;
    /**
     * Set by tickWatchers so that exactly one final complete or failed line is sent when progress
     * stops being active. It is volatile because the repeating async task may run on different
     * threads.
     */
    private volatile boolean lastBroadcastWasActive = false;

    public AutoBackupModule(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String id() { return ID; }
    @Override public String displayName() { return "Auto Backup"; }

    @Override
    protected void onEnable() throws Exception {
        // Resolves to data/backup-tmp inside this plugin's data folder. mkdirs creates the missing
        // parent folders as well.
        tempDir = new File(plugin.getDataFolder(), "data/backup-tmp");
        if (!tempDir.exists()) tempDir.mkdirs();
        // Config must be read before the scheduler task starts, because the task's first run reads
        // schedule and nextRunMillis.
        readConfig();

        // At 20 ticks per second, 1200 ticks is 60 seconds, so the schedule is checked about once
        // a minute. The first check also waits one minute.
        long periodTicks = 1200L;
        schedulerTask = plugin.scheduler().repeatAsync(1200L, periodTicks, new Runnable() {
            @Override public void run() {
                // Schedule mode NONE disables automatic runs completely. Manual and startup
                // triggers still work.
                if (schedule == null || schedule.mode() == ClearSchedule.Mode.NONE) return;
                long now = System.currentTimeMillis();
                // The next due time is computed lazily after a (re)load. Later checks then compare
                // against that cached value instead of re-parsing the schedule.
                if (nextRunMillis == 0L) nextRunMillis = schedule.nextRunMillis(lastRunMillis);
                if (now >= nextRunMillis) {
                    // The next due time is advanced before runBackup is called. If the run is
                    // skipped because another backup holds the flag, that slot is still used up.
                    lastRunMillis = now;
                    nextRunMillis = schedule.nextRunMillis(lastRunMillis);
                    // Runs synchronously on this async scheduler thread. Further timer checks can
                    // still fire during a long backup, but the in-progress flag makes them skip.
                    runBackup();
                }
            }
        });

        // Subcommands are registered only when the plugin's root command exists. Otherwise the
        // module runs with its schedule alone.
        if (plugin.rootCommand() != null) {
            plugin.rootCommand().register(new RestoreSubcommand(plugin, this));
            plugin.rootCommand().register(new BackupSubcommand(plugin, this));
        }

        plugin.getLogger().info("[AutoBackup] Module enabled. Backends: "
                + backendIds() + ". Schedule: "
                + (schedule != null ? schedule.mode() : "NONE"));

        if (runOnStart) {
            // Converts seconds to ticks, with a floor of 20 ticks (one second). For example, the
            // default 60 seconds becomes 1200 ticks.
            long delayTicks = Math.max(20L, runOnStartDelaySeconds * 20L);
            plugin.getLogger().info("[AutoBackup] Startup backup scheduled in " + runOnStartDelaySeconds + "s.");
            plugin.scheduler().runLaterGlobal(delayTicks, new Runnable() {
                // Goes through triggerBackup so the sleep and archiving run off the global thread
                // that fired this delayed task.
                @Override public void run() { triggerBackup(); }
            });
        }
    }

    @Override
    protected void onDisable() throws Exception {
        // The schedule task is cancelled first so no new scheduled backup starts while the module
        // shuts down.
        if (schedulerTask != null) { schedulerTask.cancel(); schedulerTask = null; }
        stopWatcherTask();
        watchers.clear();
        // Each unregister call has its own catch, so a failure on one command neither blocks the
        // other nor aborts the rest of disable.
        try { if (plugin.rootCommand() != null) plugin.rootCommand().unregister("restore"); } catch (Throwable ignored) {}
        try { if (plugin.rootCommand() != null) plugin.rootCommand().unregister("backup"); } catch (Throwable ignored) {}
    }

    @Override
    public void reload() {
        // The old schedule task is cancelled before the config is replaced. If readConfig then
        // throws, scheduling stays off until a later successful reload or enable.
        if (schedulerTask != null) { schedulerTask.cancel(); schedulerTask = null; }
        try {
            readConfig();
            long periodTicks = 1200L;
            // This task body matches the one in onEnable. It reads the fresh schedule, and
            // nextRunMillis has just been zeroed.
            schedulerTask = plugin.scheduler().repeatAsync(1200L, periodTicks, new Runnable() {
                @Override public void run() {
                    if (schedule == null || schedule.mode() == ClearSchedule.Mode.NONE) return;
                    long now = System.currentTimeMillis();
                    if (nextRunMillis == 0L) nextRunMillis = schedule.nextRunMillis(lastRunMillis);
                    if (now >= nextRunMillis) {
                        lastRunMillis = now;
                        nextRunMillis = schedule.nextRunMillis(lastRunMillis);
                        runBackup();
                    }
                }
            });
        } catch (Exception e) {
            plugin.getLogger().severe("[AutoBackup] Reload failed: " + e.getMessage());
        }
    }

    /**
     * Every field is overwritten here, except the notification and restart-safety values when
     * their sections are absent. Those keep their previous values, or the field initialisers on
     * first load.
     */
    private void readConfig() {
        FileConfiguration cfg = plugin.configManager().getModuleConfig(ID);
        ConfigValidator v = new ConfigValidator(plugin.getLogger(), ID);

        schedule           = ClearSchedule.parse(cfg.getString("schedule", "every 24h"));
        // Zeroing this forces the schedule task to compute a new due time from lastRunMillis under
        // the new schedule.
        nextRunMillis      = 0L;
        preBackupSave      = cfg.getBoolean("pre-backup-save", true);
        saveWaitSeconds    = v.positiveInt("save-wait-seconds", cfg.getInt("save-wait-seconds", 3), 3);
        includeWorlds      = cfg.getBoolean("include.worlds", true);
        includePlugins     = cfg.getBoolean("include.plugins", true);
        compressionLevel   = v.rangeInt("compression-level", cfg.getInt("compression-level", 6), 0, 9);
        retention          = v.positiveInt("retention", cfg.getInt("retention", 7), 7);

        extraIncludes = new ArrayList<>();
        // Null and empty entries are dropped. An empty string would resolve to the server root and
        // include the whole server.
        for (String s : cfg.getStringList("include.extras")) if (s != null && !s.isEmpty()) extraIncludes.add(s);
        excludePatterns = new ArrayList<>();
        for (String s : cfg.getStringList("exclude")) if (s != null && !s.isEmpty()) excludePatterns.add(s);

        ConfigurationSection notifsCfg = cfg.getConfigurationSection("notifications");
        if (notifsCfg != null) {
            notifyStart    = notifsCfg.getBoolean("on-start", true);
            notifyComplete = notifsCfg.getBoolean("on-complete", true);
            notifyFail     = notifsCfg.getBoolean("on-fail", true);
            // The fallback is the current message, so a reload that drops a message key keeps the
            // last configured text.
            msgStart    = notifsCfg.getString("message-start", msgStart);
            msgComplete = notifsCfg.getString("message-complete", msgComplete);
            msgFail     = notifsCfg.getString("message-fail", msgFail);
            watchIntervalSeconds = v.positiveInt("notifications.watch-interval-seconds",
                    notifsCfg.getInt("watch-interval-seconds", 3), 3);
        }
        ConfigurationSection restartSafety = cfg.getConfigurationSection("restart-safety");
        if (restartSafety != null) {
            restartBehavior = restartSafety.getString("on-restart", "delay");
            maxRestartDelaySeconds = v.positiveInt("restart-safety.max-delay-seconds",
                    restartSafety.getInt("max-delay-seconds", 300), 300);
            runOnStart = restartSafety.getBoolean("run-on-start", false);
            runOnStartDelaySeconds = v.positiveInt("restart-safety.run-on-start-delay-seconds",
                    restartSafety.getInt("run-on-start-delay-seconds", 60), 60);
        }

        // Backends are rebuilt last, using the same validator, so port range checks are reported
        // under this module's id.
        backends = buildBackends(cfg, v);
    }

    private List<StorageBackend> buildBackends(FileConfiguration cfg, ConfigValidator v) {
        List<StorageBackend> list = new ArrayList<>();
        Logger log = plugin.getLogger();

        ConfigurationSection local = cfg.getConfigurationSection("backends.local");
        // A backend is added only when its section exists and enabled is explicitly true. With
        // none enabled the list is empty, so archives are built and then deleted without being
        // stored.
        if (local != null && local.getBoolean("enabled", false)) {
            String dirPath = local.getString("path", "plugins/PerformanceX/backups");
            File dir = new File(dirPath);
            // The data folder is plugins/<name>, so its grandparent is the server root. The
            // default relative path therefore becomes <server root>/plugins/PerformanceX/backups.
            if (!dir.isAbsolute()) dir = new File(plugin.getDataFolder().getParentFile().getParentFile(), dirPath);
            list.add(new LocalStorage(dir, log));
        }

        ConfigurationSection s3 = cfg.getConfigurationSection("backends.s3");
        if (s3 != null && s3.getBoolean("enabled", false)) {
            list.add(new S3Storage(
                    s3.getString("endpoint", "https://s3.amazonaws.com"),
                    s3.getString("bucket", ""),
                    s3.getString("prefix", ""),
                    s3.getString("region", "us-east-1"),
                    s3.getString("access-key", ""),
                    s3.getString("secret-key", ""),
                    log));
        }

        ConfigurationSection sftp = cfg.getConfigurationSection("backends.sftp");
        if (sftp != null && sftp.getBoolean("enabled", false)) {
            list.add(new SftpStorage(
                    sftp.getString("host", "localhost"),
                    v.rangeInt("backends.sftp.port", sftp.getInt("port", 22), 1, 65535),
                    sftp.getString("user", "backup"),
                    sftp.getString("password", ""),
                    sftp.getString("key-file", ""),
                    sftp.getString("remote-path", "/backups"),
                    sftp.getBoolean("strict-host-checking", true),
                    log));
        }

        ConfigurationSection rclone = cfg.getConfigurationSection("backends.rclone");
        if (rclone != null && rclone.getBoolean("enabled", false)) {
            list.add(new RcloneStorage(
                    rclone.getString("rclone-path", "rclone"),
                    rclone.getString("remote", "myremote:backups"),
                    log));
        }

        ConfigurationSection ftp = cfg.getConfigurationSection("backends.ftp");
        if (ftp != null && ftp.getBoolean("enabled", false)) {
            list.add(new FtpStorage(
                    ftp.getString("host", "localhost"),
                    v.rangeInt("backends.ftp.port", ftp.getInt("port", 21), 1, 65535),
                    ftp.getString("user", "backup"),
                    ftp.getString("password", ""),
                    ftp.getString("remote-path", "/backups"),
                    ftp.getBoolean("passive", true),
                    log));
        }
        // An empty list is a valid result. runBackup simply skips the upload loop.
        return list;
    }

    /** Runs the full backup pipeline on the calling thread; skips if a backup is already running. */
    public void runBackup() {
        // If another run holds the flag, this returns at once without touching progress. The
        // running backup's status stays visible to watchers.
        if (!backupInProgress.compareAndSet(false, true)) {
            plugin.getLogger().warning("[AutoBackup] Backup already in progress — skipping this run.");
            return;
        }
        File archiveFile = null;
        try {
            // A new formatter is made on each call because SimpleDateFormat is not thread-safe.
            // UTC and fixed-width fields make the names sort in time order.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            String backupName = "performancex-backup-" + sdf.format(new Date()) + ".zip";
            progress.reset(backupName);
            plugin.getLogger().info("[AutoBackup] Starting backup...");

            if (notifyStart) sendNotification(msgStart.replace("{name}", backupName));
            plugin.fireWebhook("backup_start", "name", backupName);

            if (preBackupSave) {
                // save-all must run on the global thread, so it is queued one tick later. This
                // thread then just sleeps saveWaitSeconds; it does not wait for the save to
                // finish.
                plugin.scheduler().runLaterGlobal(1L, new Runnable() {
                    @Override public void run() {
                        try { Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "save-all"); }
                        catch (Throwable t) { plugin.getLogger().warning("[AutoBackup] save-all failed: " + t.getMessage()); }
                    }
                });
                try { Thread.sleep(saveWaitSeconds * 1000L); }
                catch (InterruptedException ie) { Thread.currentThread().interrupt(); }
            }

            List<File> sources = collectSources();
            archiveFile = new File(tempDir, backupName);

            progress.setPhase(BackupProgress.Phase.ARCHIVING);
            plugin.getLogger().info("[AutoBackup] Archiving " + sources.size() + " source(s) -> " + backupName);
            BackupArchiver.createArchive(sources, excludePatterns, archiveFile, compressionLevel,
                    plugin.getLogger(), progress);

            progress.setPhase(BackupProgress.Phase.UPLOADING);
            // Upload or prune failures on one backend are logged and the loop moves on. One
            // unreachable backend does not stop the others, and pruning runs even after a failed
            // upload.
            for (StorageBackend backend : backends) {
                progress.setCurrentBackend(backend.id());
                try {
                    backend.upload(archiveFile, backupName);
                    plugin.getLogger().info("[AutoBackup] Upload to " + backend.id() + " succeeded.");
                } catch (Exception e) {
                    plugin.getLogger().severe("[AutoBackup] Upload to " + backend.id() + " failed: " + e.getMessage());
                }
                try { backend.pruneOld(retention); }
                catch (Exception e) {
                    plugin.getLogger().warning("[AutoBackup] Prune on " + backend.id() + " failed: " + e.getMessage());
                }
            }

            // The size is read before the temp file is deleted, because length() returns 0 for a
            // file that no longer exists.
            long archiveSize = archiveFile.length();
            progress.markDone(archiveSize);
            // This deletion frees temp space before notifications go out. The finally block
            // repeats the check for runs that fail before reaching this point.
            if (archiveFile.exists() && !archiveFile.delete())
                plugin.getLogger().warning("[AutoBackup] Could not delete temp archive: " + archiveFile.getAbsolutePath());

            String sizeStr = formatBytes(archiveSize);
            plugin.getLogger().info("[AutoBackup] Backup complete: " + backupName + " (" + sizeStr + ")");
            if (notifyComplete)
                sendNotification(msgComplete.replace("{name}", backupName).replace("{size}", sizeStr));
            plugin.fireWebhook("backup_complete", "name", backupName, "size", sizeStr);

        } catch (Exception e) {
            // Exceptions without a message, such as many NullPointerExceptions, are reported by
            // their simple class name so the notification is never left blank.
            String errMsg = e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName();
            progress.markFailed(errMsg);
            plugin.getLogger().severe("[AutoBackup] Backup failed: " + errMsg);
            e.printStackTrace();
            if (notifyFail) sendNotification(msgFail.replace("{error}", errMsg));
            plugin.fireWebhook("backup_failed", "error", errMsg);
        } finally {
            if (archiveFile != null && archiveFile.exists() && !archiveFile.delete())
                plugin.getLogger().warning("[AutoBackup] Could not delete temp archive: " + archiveFile.getAbsolutePath());
            // The flag is cleared only after cleanup, so a new run cannot start while the old temp
            // archive may still exist.
            backupInProgress.set(false);
        }
    }

    /** Runs a backup asynchronously, off the calling thread. */
    public void triggerBackup() {
        // Moves the whole blocking pipeline, including the save wait, archiving and uploads, onto
        // an async scheduler thread.
        plugin.scheduler().runAsync(new Runnable() {
            @Override public void run() { runBackup(); }
        });
    }

    private List<File> collectSources() {
        List<File> sources = new ArrayList<>();
        if (includeWorlds) {
            for (World world : Bukkit.getWorlds()) {
                // Each loaded world's own folder is added as a separate source. Worlds whose
                // folder is missing on disk are silently left out.
                File worldFolder = world.getWorldFolder();
                if (worldFolder != null && worldFolder.exists()) sources.add(worldFolder);
            }
        }
        if (includePlugins) {
            // The parent of this plugin's data folder is the plugins directory, so every plugin's
            // files are archived together.
            File pluginsDir = plugin.getDataFolder().getParentFile();
            if (pluginsDir != null && pluginsDir.exists()) sources.add(pluginsDir);
        }
        for (String extra : extraIncludes) {
            File f = new File(extra);
            // Relative extras resolve against the server root, just as the local backend path
            // does. For example, "logs" becomes <server root>/logs.
            if (!f.isAbsolute()) f = new File(plugin.getDataFolder().getParentFile().getParentFile(), extra);
            if (f.exists()) sources.add(f);
            else plugin.getLogger().warning("[AutoBackup] Extra include not found, skipping: " + f.getAbsolutePath());
        }
        return sources;
    }

    // ---- Accessors ----
    public List<StorageBackend> getBackends()  { return backends;  }
    public File getTempDir()                   { return tempDir;   }
    public BackupProgress getProgress()        { return progress;  }

    // ---- Watch mode ----

    /** Toggles watch mode for this sender. Returns true if now watching, false if stopped. */
    public boolean toggleWatcher(CommandSender sender) {
        // remove returns true only when the sender was already watching, which makes this method a
        // toggle. The shared task stops when the last watcher leaves.
        if (watchers.remove(sender)) {
            if (watchers.isEmpty()) stopWatcherTask();
            return false;
        }
        watchers.add(sender);
        startWatcherTask();
        return true;
    }

    public boolean isWatching(CommandSender sender) { return watchers.contains(sender); }

    public String getRestartBehavior() { return restartBehavior; }
    public int getMaxRestartDelaySeconds() { return maxRestartDelaySeconds; }

    /**
     * Synchronized and idempotent, so concurrent toggles start at most one repeating task. For
     * example, 3 seconds gives a 60-tick period.
     */
    private synchronized void startWatcherTask() {
        if (watcherTask != null) return;
        long ticks = Math.max(20L, watchIntervalSeconds * 20L);
        watcherTask = plugin.scheduler().repeatAsync(ticks, ticks, new Runnable() {
            @Override public void run() { tickWatchers(); }
        });
    }

    private synchronized void stopWatcherTask() {
        if (watcherTask != null) { watcherTask.cancel(); watcherTask = null; }
    }

    private void tickWatchers() {
        // Progress lines go out only while a backup is active. After that, the single final line
        // depends on lastBroadcastWasActive.
        if (watchers.isEmpty()) return;
        boolean active = progress.isActive();
        if (active) {
            lastBroadcastWasActive = true;
            String msg = buildWatchLine(progress);
            for (CommandSender s : watchers) {
                // Players who went offline are removed here instead of being messaged. Console and
                // other non-player senders are never removed automatically.
                if (s instanceof Player && !((Player) s).isOnline()) { watchers.remove(s); continue; }
                // Each send has its own catch, so one failing recipient does not stop delivery to
                // the rest.
                try { s.sendMessage(msg); } catch (Throwable ignored) {}
            }
        } else if (lastBroadcastWasActive) {
            lastBroadcastWasActive = false;
            String msg = buildWatchFinalLine(progress);
            for (CommandSender s : watchers) {
                if (s instanceof Player && !((Player) s).isOnline()) { watchers.remove(s); continue; }
                try { s.sendMessage(msg); } catch (Throwable ignored) {}
            }
        }
    }

    private static String buildWatchLine(BackupProgress p) {
        String phaseStr;
        // Every phase other than SAVING and UPLOADING, ARCHIVING included, is shown as Archiving.
        switch (p.phase()) {
            case SAVING:    phaseStr = "\u00a7eSaving";          break;
            case UPLOADING: phaseStr = "\u00a7eUploading \u00a78→ \u00a7f" + p.currentBackend(); break;
            default:        phaseStr = "\u00a7eArchiving";       break;
        }
        String cur = p.currentFile();
        // Long paths keep their tail. A 50-character path becomes "..." plus its last 35
        // characters, 38 in total, which matches the threshold.
        if (cur.length() > 38) cur = "..." + cur.substring(cur.length() - 35);
        StringBuilder sb = new StringBuilder();
        sb.append("\u00a78[\u00a76Backup\u00a78] \u00a7r").append(phaseStr)
          .append(" \u00a78| \u00a7f").append(p.filesWritten()).append(" files")
          .append(" \u00a78| \u00a7f").append(formatBytes(p.bytesRaw()));
        // The current file is shown only while archiving. During upload it would still show the
        // last archived entry.
        if (!cur.isEmpty() && p.phase() == BackupProgress.Phase.ARCHIVING) {
            sb.append(" \u00a78| \u00a77").append(cur);
        }
        sb.append(" \u00a78| \u00a7f").append(formatElapsed(p.elapsedMs()));
        return sb.toString();
    }

    private static String buildWatchFinalLine(BackupProgress p) {
        // Any phase other than DONE is treated as a failure here. That is why this method is
        // called only once progress is no longer active.
        if (p.phase() == BackupProgress.Phase.DONE) {
            return "\u00a78[\u00a76Backup\u00a78] \u00a7aComplete \u00a78| \u00a7f" + p.backupName()
                + " \u00a78| \u00a7f" + formatBytes(p.archiveSizeBytes())
                + " \u00a78| \u00a7f" + formatElapsed(p.elapsedMs());
        }
        return "\u00a78[\u00a76Backup\u00a78] \u00a7cFailed: \u00a7f" + p.errorMessage();
    }

    /**
     * Uses integer division throughout and keeps only the two largest units. For example,
     * 3,725,000 ms gives 3725 s, which is 62 m 5 s, shown as "1h 2m" with the seconds dropped.
     */
    public static String formatElapsed(long ms) {
        long s = ms / 1000L;
        if (s < 60) return s + "s";
        long m = s / 60; s %= 60;
        if (m < 60) return m + "m " + s + "s";
        long h = m / 60; m %= 60;
        return h + "h " + m + "m";
    }

    private void sendNotification(String message) {
        NotificationModule notifs = notifications();
        // Without an enabled notification module the message is dropped. The log line and webhook
        // in runBackup still record the event.
        if (notifs != null) notifs.notifyAll(NotificationType.SYSTEM, message);
    }

    private NotificationModule notifications() {
        // The module is looked up by the registry key "notifications" on each call, so enabling or
        // disabling it takes effect without a reload here.
        Object o = plugin.moduleManager().all().get("notifications");
        return (o instanceof NotificationModule && ((NotificationModule) o).isEnabled())
                ? (NotificationModule) o : null;
    }

    /**
     * Every step truncates by 1024, with GB as the largest unit. For example, 1536 bytes shows as
     * "1 KB", and 5,000,000,000 bytes gives 4,882,812 KB, then 4,768 MB, then "4 GB".
     */
    private static String formatBytes(long bytes) {
        if (bytes < 1024L) return bytes + " B";
        long kb = bytes / 1024L;
        if (kb < 1024L) return kb + " KB";
        long mb = kb / 1024L;
        if (mb < 1024L) return mb + " MB";
        return (mb / 1024L) + " GB";
    }

    private String backendIds() {
        // Reports "none" for an empty list. Otherwise it joins the backend ids with ", " in upload
        // order, for use in the enable log line.
        if (backends.isEmpty()) return "none";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < backends.size(); i++) {
            if (i > 0) sb.append(", ");
            sb.append(backends.get(i).id());
        }
        return sb.toString();
    }
}
