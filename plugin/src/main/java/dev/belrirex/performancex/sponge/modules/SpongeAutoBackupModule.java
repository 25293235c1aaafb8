/*
 * Builds a ZIP of the configured paths in a temporary folder, uploads it to each enabled storage
 * backend, prunes old copies and deletes the local archive. onEnable reads the settings and starts
 * a task that, once a minute, compares the wall clock with the stored next-run time and calls
 * triggerBackupAsync when it is due. An optional start-up run goes through the same method. Each
 * trigger starts a separate daemon thread for runBackup. The backupInProgress flag lets only one
 * backup run at a time, while progress records its phase for getProgress callers.
 */
package dev.belrirex.performancex.sponge.modules;

import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.modules.autobackup.BackupArchiver;
import dev.belrirex.performancex.modules.autobackup.BackupProgress;
import dev.belrirex.performancex.modules.autobackup.storage.FtpStorage;
import dev.belrirex.performancex.modules.autobackup.storage.LocalStorage;
import dev.belrirex.performancex.modules.autobackup.storage.StorageBackend;
import dev.belrirex.performancex.modules.itemclear.ClearSchedule;
import dev.belrirex.performancex.sponge.SpongeAbstractModule;
import dev.belrirex.performancex.sponge.SpongeConfig;
import dev.belrirex.performancex.sponge.SpongeScheduler;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Logger;

import org.spongepowered.api.Sponge;
import org.spongepowered.api.world.server.ServerWorld;

/**
 * Sponge auto-backup module.
 *
 * <p>Archives the configured paths into a ZIP file on a schedule and uploads it to the
 * configured storage backends.
 */
public final class SpongeAutoBackupModule extends SpongeAbstractModule {

    /**
     * Parsed from text such as the default "every 24h"; a null schedule or mode NONE makes the
     * scheduled check do nothing.
     */
    private ClearSchedule schedule;
    private boolean preBackupSave;
    private List<String> includePaths;
    private List<String> excludePatterns;
    private int compressionLevel;
    private int retention;
    private List<StorageBackend> backends;

    private final AtomicBoolean backupInProgress = new AtomicBoolean(false);
    /**
     * Shared with the archiver and updated from the backup thread; getProgress hands out this same
     * instance.
     */
    private final BackupProgress progress = new BackupProgress();

    private TaskHandle schedulerTask = TaskHandle.NOOP;
    private TaskHandle startTask = TaskHandle.NOOP;
    private long nextRunMillis;
    private File tempDir;
    private final Logger julLogger = Logger.getLogger("PerformanceX");

    public SpongeAutoBackupModule(SpongeScheduler scheduler, SpongeConfig config) {
        super(scheduler, config);
    }

    @Override public String id() { return "auto-backup"; }
    @Override public String displayName() { return "Auto Backup (Sponge)"; }

    @Override
    protected void onEnable() {
        SpongeConfig cfg = moduleConfig();
        schedule = ClearSchedule.parse(cfg.getString("schedule", "every 24h"));
        preBackupSave     = cfg.getBoolean("pre_backup_save", true);
        includePaths      = cfg.getStringList("include_paths");
        // An empty include list falls back to the world and config folders under the server root.
        if (includePaths.isEmpty()) {
            includePaths = new ArrayList<>();
            includePaths.add("world");
            includePaths.add("config");
        }
        excludePatterns   = cfg.getStringList("exclude");
        compressionLevel  = cfg.getInt("compression_level", 6);
        retention         = cfg.getInt("retention", 7);

        File serverRoot = resolveServerRoot();
        // Archives are written here before upload; the folder is created once at enable, not per
        // run.
        tempDir = new File(serverRoot, "performancex-backup-tmp");
        if (!tempDir.exists()) tempDir.mkdirs();

        backends = buildBackends(cfg, serverRoot);

        // 1200 ticks, one minute at 20 ticks per second, so a due backup can start up to about a
        // minute late, and later while the server lags.
        long periodTicks = 20L * 60;
        // The next run time is kept once, since nextRunMillis answers from the current time.
        nextRunMillis = schedule.nextRunMillis(0L);
        schedulerTask = scheduler.repeatGlobal(periodTicks, periodTicks, () -> {
            if (schedule == null || schedule.mode() == ClearSchedule.Mode.NONE) return;
            long now = System.currentTimeMillis();
            // nextRunMillis only changes here, so a start-up run does not shift the schedule.
            if (now >= nextRunMillis) {
                nextRunMillis = schedule.nextRunMillis(now);
                triggerBackupAsync();
            }
        });

        // Run on start
        boolean runOnStart = cfg.getBoolean("run_on_start", false);
        if (runOnStart) {
            int startDelay = cfg.getInt("run_on_start_delay_seconds", 60);
            // Seconds become ticks, never fewer than 20: the default 60 gives 1200 ticks, while 0
            // or a negative value still waits 20 ticks.
            long delayTicks = Math.max(20L, startDelay * 20L);
            startTask = scheduler.runLaterGlobal(delayTicks, this::triggerBackupAsync);
        }
    }

    @Override
    protected void onDisable() {
        // Only the scheduling tasks are cancelled; a backup thread already running finishes on its
        // own.
        schedulerTask.cancel();
        schedulerTask = TaskHandle.NOOP;
        startTask.cancel();
        startTask = TaskHandle.NOOP;
    }

    public void triggerBackupAsync() {
        Thread t = new Thread(this::runBackup, "PerformanceX-Backup");
        // A daemon thread does not keep the JVM alive, so a backup still running at shutdown is
        // cut off.
        t.setDaemon(true);
        t.start();
    }

    public void runBackup() {
        // A trigger that arrives while a backup runs is dropped rather than queued; the finally
        // block clears the flag on success and on failure.
        if (!backupInProgress.compareAndSet(false, true)) {
            LOGGER.warning("[AutoBackup] Backup already in progress — skipping.");
            return;
        }
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
            // UTC and a fixed-width pattern give names that sort in time order, with hyphens
            // instead of colons so they work as file names.
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            String backupName = "performancex-backup-" + sdf.format(new Date()) + ".zip";
            progress.reset(backupName);

            LOGGER.info("[AutoBackup] Starting backup: " + backupName);

            // Save errors are logged and the backup continues with whatever is on disk.
            if (preBackupSave) {
                try {
                    for (ServerWorld world : Sponge.server().worldManager().worlds()) {
                        world.save();
                    }
                } catch (Throwable t) {
                    LOGGER.warning("[AutoBackup] Pre-save error: " + t.getMessage());
                }
            }

            File serverRoot = resolveServerRoot();
            List<File> sources = collectSources(serverRoot);
            File archiveFile = new File(tempDir, backupName);

            progress.setPhase(BackupProgress.Phase.ARCHIVING);
            LOGGER.info("[AutoBackup] Archiving " + sources.size() + " source(s)...");
            try {
                BackupArchiver.createArchive(sources, excludePatterns, archiveFile, compressionLevel,
                        julLogger, progress);
            } catch (Exception e) {
                // A partial archive is removed, then the exception is rethrown to the outer catch,
                // which marks the progress failed.
                archiveFile.delete();
                throw e;
            }

            progress.setPhase(BackupProgress.Phase.UPLOADING);
            // Each backend is handled independently: a failed upload is logged, later backends
            // still run, and pruning runs even after that backend's upload failed.
            for (StorageBackend backend : backends) {
                progress.setCurrentBackend(backend.id());
                try {
                    backend.upload(archiveFile, backupName);
                    LOGGER.info("[AutoBackup] Upload to " + backend.id() + " succeeded.");
                } catch (Exception e) {
                    LOGGER.warning("[AutoBackup] Upload to " + backend.id() + " failed: " + e.getMessage());
                }
                try {
                    backend.pruneOld(retention);
                } catch (Exception e) {
                    LOGGER.warning("[AutoBackup] Prune on " + backend.id() + " failed: " + e.getMessage());
                }
            }

            // The size is read before the file is deleted, since length() reports 0 once it is
            // gone.
            long archiveSize = archiveFile.length();
            progress.markDone(archiveSize);
            // The temp archive is deleted here, or above when archiving fails.
            if (!archiveFile.delete()) {
                LOGGER.warning("[AutoBackup] Could not delete temp archive.");
            }
            LOGGER.info("[AutoBackup] Backup complete: " + backupName + " (" + formatBytes(archiveSize) + ")");

        } catch (Exception e) {
            String err = e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName();
            progress.markFailed(err);
            LOGGER.severe("[AutoBackup] Backup failed: " + err);
        } finally {
            backupInProgress.set(false);
        }
    }

    private File resolveServerRoot() {
        try {
            // Falls back to the working directory if the game directory cannot be read.
            return Sponge.game().gameDirectory().toFile();
        } catch (Throwable t) {
            return new File(".");
        }
    }

    private List<File> collectSources(File serverRoot) {
        List<File> sources = new ArrayList<>();
        for (String path : includePaths) {
            // Relative entries resolve against the server root; paths that do not exist are
            // skipped silently, and paths resolving to an equal File are added once.
            File f = new File(path);
            if (!f.isAbsolute()) f = new File(serverRoot, path);
            if (f.exists() && !sources.contains(f)) {
                sources.add(f);
            }
        }
        return sources;
    }

    private List<StorageBackend> buildBackends(SpongeConfig cfg, File serverRoot) {
        List<StorageBackend> list = new ArrayList<>();
        // Both backends default to off, so without configuration the list is empty.
        boolean localEnabled = cfg.getBoolean("backends.local.enabled", false);
        if (localEnabled) {
            String dirPath = cfg.getString("backends.local.path", "performancex-backups");
            File dir = new File(dirPath);
            if (!dir.isAbsolute()) dir = new File(serverRoot, dirPath);
            list.add(new LocalStorage(dir, julLogger));
        }
        boolean ftpEnabled = cfg.getBoolean("backends.ftp.enabled", false);
        if (ftpEnabled) {
            list.add(new FtpStorage(
                    cfg.getString("backends.ftp.host", "localhost"),
                    cfg.getInt("backends.ftp.port", 21),
                    cfg.getString("backends.ftp.user", "backup"),
                    cfg.getString("backends.ftp.password", ""),
                    cfg.getString("backends.ftp.remote_path", "/backups"),
                    cfg.getBoolean("backends.ftp.passive", true),
                    julLogger
            ));
        }
        return list;
    }

    public BackupProgress getProgress() { return progress; }

    /**
     * Each step truncates by integer division: 1536 bytes prints as 1 KB and 5,000,000 bytes as 4
     * MB.
     */
    private static String formatBytes(long bytes) {
        if (bytes < 1024L) return bytes + " B";
        long kb = bytes / 1024L;
        if (kb < 1024L) return kb + " KB";
        long mb = kb / 1024L;
        if (mb < 1024L) return mb + " MB";
        return (mb / 1024L) + " GB";
    }
}
