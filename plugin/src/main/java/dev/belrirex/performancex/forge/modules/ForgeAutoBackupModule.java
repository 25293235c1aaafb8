/*
 * Runs scheduled, start-up and manual backups of the server's world and configured paths in a
 * background thread, archiving them into a temporary zip and handing that file to each configured
 * storage backend. onEnable reads the config, builds the backends and starts two tasks: a
 * once-a-minute check against nextRunMillis and an optional start-up run. Both tasks, and any
 * outside caller, go through triggerBackupAsync, which starts a thread that runs runBackup. The
 * backupInProgress flag lets only one runBackup proceed at a time; a second call logs a warning
 * and returns. The shared progress object is updated through each phase and is exposed by
 * getProgress.
 */
package dev.belrirex.performancex.forge.modules;

import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.forge.ForgeAbstractModule;
import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.ForgeScheduler;
import dev.belrirex.performancex.modules.autobackup.BackupArchiver;
import dev.belrirex.performancex.modules.autobackup.BackupProgress;
import dev.belrirex.performancex.modules.autobackup.storage.FtpStorage;
import dev.belrirex.performancex.modules.autobackup.storage.LocalStorage;
import dev.belrirex.performancex.modules.autobackup.storage.StorageBackend;
import dev.belrirex.performancex.modules.itemclear.ClearSchedule;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * Forge implementation of the Auto Backup module.
 * <p>
 * Uploads to Local and/or FTP storage backends.
 */
public final class ForgeAutoBackupModule extends ForgeAbstractModule {

    private ClearSchedule schedule;
    private boolean preBackupSave;
    private int saveWaitSeconds;
    private List<String> includePaths;
    private List<String> excludePatterns;
    private int compressionLevel;
    private int retention;
    private List<StorageBackend> backends;

    /**
     * Acts as a lock between backup threads: runBackup claims it with compareAndSet and always
     * releases it in its finally block.
     */
    private final AtomicBoolean backupInProgress = new AtomicBoolean(false);
    /**
     * One instance for the module's lifetime; runBackup resets it at the start of each backup, so
     * readers see only the latest or current run.
     */
    private final BackupProgress progress = new BackupProgress();
    /**
     * Starts as NOOP so onDisable can cancel both handles even if onEnable never scheduled them.
     */
    private TaskHandle schedulerTask = TaskHandle.NOOP;
    private TaskHandle startTask = TaskHandle.NOOP;
    /**
     * Set once on enable and then only by the scheduled check. Start-up and manual backups
     * therefore never move the next scheduled time.
     */
    private long nextRunMillis;
    /**
     * Working folder for the archive while it is built and uploaded; created under the server root
     * when the module is enabled.
     */
    private java.io.File tempDir;
    /**
     * java.util.logging logger passed to the archiver and the storage backends, while this class
     * logs through LOGGER.
     */
    private final java.util.logging.Logger julLogger = java.util.logging.Logger.getLogger("PerformanceX");

    public ForgeAutoBackupModule(ForgeScheduler scheduler, ForgeConfig config) {
        super(scheduler, config);
    }

    @Override public String id()          { return "auto-backup"; }
    @Override public String displayName() { return "Auto Backup (Forge)"; }

    @Override
    protected void onEnable() {
        ForgeConfig cfg = config.moduleConfig("auto-backup");
        schedule = ClearSchedule.parse(cfg.getString("schedule", "every 24h"));
        preBackupSave = cfg.getBoolean("pre_backup_save", true);
        saveWaitSeconds = cfg.getInt("save_wait_seconds", 3);

        includePaths = cfg.getStringList("include_paths");
        // An empty or missing include list falls back to the world and config folders.
        if (includePaths.isEmpty()) {
            includePaths = new ArrayList<>();
            includePaths.add("world");
            includePaths.add("config");
        }
        excludePatterns = cfg.getStringList("exclude");
        compressionLevel = cfg.getInt("compression_level", 6);
        retention = cfg.getInt("retention", 7);

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // With no running server, paths resolve against the process working directory.
        java.io.File serverRoot = server != null
                ? server.getServerDirectory().toFile()
                : new java.io.File(".");
        tempDir = new java.io.File(serverRoot, "performancex-backup-tmp");
        if (!tempDir.exists()) tempDir.mkdirs();

        backends = buildBackends(cfg, serverRoot);

        // 20 ticks times 60 gives 1200 ticks between checks, so a backup can start up to about a
        // minute after its due time.
        long periodTicks = 20L * 60; // check every 60 seconds
        // The next run time is kept once, since nextRunMillis answers from the current time.
        nextRunMillis = schedule.nextRunMillis(0L);
        schedulerTask = scheduler.repeatGlobal(periodTicks, periodTicks, () -> {
            // With mode NONE the task keeps running but does nothing, so only start-up and manual
            // backups happen.
            if (schedule == null || schedule.mode() == ClearSchedule.Mode.NONE) return;
            long now = System.currentTimeMillis();
            if (now >= nextRunMillis) {
                // The next time is set before the backup starts, so a backup that runs past the
                // next check does not cause a second trigger.
                nextRunMillis = schedule.nextRunMillis(now);
                triggerBackupAsync();
            }
        });

        boolean runOnStart = cfg.getBoolean("run_on_start", false);
        if (runOnStart) {
            int startDelay = cfg.getInt("run_on_start_delay_seconds", 60);
            // A delay of zero or less becomes 20 ticks; the default 60 seconds becomes 1200 ticks.
            long delayTicks = Math.max(20L, (long) startDelay * 20L);
            startTask = scheduler.runLaterGlobal(delayTicks, this::triggerBackupAsync);
        }
    }

    @Override
    protected void onDisable() {
        // Only the scheduled tasks are cancelled; a backup thread that has already started is not
        // interrupted here.
        schedulerTask.cancel();
        schedulerTask = TaskHandle.NOOP;
        startTask.cancel();
        startTask = TaskHandle.NOOP;
    }

    // ── Public API ────────────────────────────────────────────────────────────

    public void triggerBackupAsync() {
        // Each call creates a new thread; the daemon flag keeps it from holding the JVM open at
        // shutdown.
        Thread t = new Thread(this::runBackup, "PerformanceX-Backup");
        t.setDaemon(true);
        t.start();
    }

    public void runBackup() {
        // When a backup is already running, this call returns at once without touching progress.
        if (!backupInProgress.compareAndSet(false, true)) {
            LOGGER.warn("[AutoBackup] Backup already in progress — skipping.");
            return;
        }

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
            // The name uses UTC with year first, so names do not depend on the server's time zone
            // and sort in time order.
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            String backupName = "performancex-backup-" + sdf.format(new Date()) + ".zip";
            progress.reset(backupName);
            LOGGER.info("[AutoBackup] Starting backup: {}", backupName);

            if (preBackupSave) {
                final CountDownLatch saveDone = new CountDownLatch(1);
                // The save is handed to the global scheduler one tick later rather than run on
                // this backup thread. The latch is released whether the save succeeds, throws, or
                // there is no server.
                scheduler.runLaterGlobal(1L, () -> {
                    MinecraftServer srv = ServerLifecycleHooks.getCurrentServer();
                    if (srv != null) {
                        try { srv.saveEverything(false, false, false); }
                        catch (Throwable t) { LOGGER.warn("[AutoBackup] Save failed: {}", t.getMessage()); }
                    }
                    saveDone.countDown();
                });
                // Waits at most saveWaitSeconds plus ten, for example 13 seconds with the default
                // 3; the await result is not checked, so the backup goes on after a timeout. An
                // interrupt restores the thread's flag and the backup continues.
                try { saveDone.await(saveWaitSeconds + 10, TimeUnit.SECONDS); }
                catch (InterruptedException ie) { Thread.currentThread().interrupt(); }
            }

            List<java.io.File> sources = collectSources();
            java.io.File archiveFile = new java.io.File(tempDir, backupName);

            progress.setPhase(BackupProgress.Phase.ARCHIVING);
            LOGGER.info("[AutoBackup] Archiving {} source(s)...", sources.size());
            // On failure the partial archive is removed and the exception rethrown, so the outer
            // catch marks the backup failed and no backend receives a file.
            try {
                BackupArchiver.createArchive(sources, excludePatterns, archiveFile,
                        compressionLevel, julLogger, progress);
            } catch (Exception e) {
                archiveFile.delete();
                throw e;
            }

            progress.setPhase(BackupProgress.Phase.UPLOADING);
            // Backends are tried in list order and one at a time; a failed upload is only logged,
            // and pruning still runs for that backend.
            for (StorageBackend backend : backends) {
                progress.setCurrentBackend(backend.id());
                try {
                    backend.upload(archiveFile, backupName);
                    LOGGER.info("[AutoBackup] Upload to {} succeeded.", backend.id());
                } catch (Exception e) {
                    LOGGER.warn("[AutoBackup] Upload to {} failed: {}", backend.id(), e.getMessage());
                }
                try { backend.pruneOld(retention); }
                catch (Exception e) { LOGGER.warn("[AutoBackup] Prune on {} failed: {}", backend.id(), e.getMessage()); }
            }

            // The size is read before the file is deleted, because File.length returns 0 for a
            // file that no longer exists.
            long archiveSize = archiveFile.length();
            progress.markDone(archiveSize);
            if (!archiveFile.delete()) LOGGER.warn("[AutoBackup] Could not delete temp archive.");
            LOGGER.info("[AutoBackup] Backup complete: {} ({})", backupName, formatBytes(archiveSize));

        } catch (Exception e) {
            // Exceptions with no message are reported by class name, so the failure text is never
            // null.
            String err = e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName();
            progress.markFailed(err);
            LOGGER.error("[AutoBackup] Backup failed: {}", err);
        } finally {
            backupInProgress.set(false);
        }
    }

    // ── Source collection ─────────────────────────────────────────────────────

    private List<java.io.File> collectSources() {
        // The world folder comes first when a server is running; include paths are then added only
        // if they exist and are not already listed.
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        java.io.File serverRoot = server != null
                ? server.getServerDirectory().toFile()
                : new java.io.File(".");
        List<java.io.File> sources = new ArrayList<>();

        if (server != null) {
            try {
                java.io.File worldDir = server.getWorldPath(LevelResource.ROOT).toFile();
                if (worldDir.exists()) {
                    java.io.File canonical = worldDir.getCanonicalFile();
                    // A canonical path ending in "." is replaced by its parent, so the named world
                    // folder itself is archived.
                    if (canonical.getName().equals(".")) canonical = canonical.getParentFile();
                    if (canonical.exists()) sources.add(canonical);
                }
            } catch (Throwable ignored) {}
        }

        for (String path : includePaths) {
            java.io.File f = new java.io.File(path);
            if (!f.isAbsolute()) f = new java.io.File(serverRoot, path);
            // Canonical form makes the contains check catch duplicates: if the world folder is
            // /srv/world, an include entry "world" under /srv resolves to the same file and is
            // skipped.
            try { f = f.getCanonicalFile(); } catch (Exception ignored) {}
            if (f.exists() && !sources.contains(f)) sources.add(f);
        }
        return sources;
    }

    // ── Backend building ──────────────────────────────────────────────────────

    private List<StorageBackend> buildBackends(ForgeConfig cfg, java.io.File serverRoot) {
        // Local comes before FTP, which sets upload order. With both disabled the list is empty,
        // and backups are archived and then deleted without being stored.
        List<StorageBackend> list = new ArrayList<>();

        boolean localEnabled = cfg.getBoolean("backends.local.enabled", false);
        if (localEnabled) {
            String dirPath = cfg.getString("backends.local.path", "performancex-backups");
            java.io.File dir = new java.io.File(dirPath);
            // Relative local paths resolve against the server root, not the process working
            // directory.
            if (!dir.isAbsolute()) dir = new java.io.File(serverRoot, dirPath);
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
                    julLogger));
        }

        return list;
    }

    // ── Progress ──────────────────────────────────────────────────────────────

    public BackupProgress getProgress() { return progress; }

    /**
     * Uses integer division, so values round down: 1536 bytes gives "1 KB" and 5,000,000 bytes
     * gives "4 MB". Sizes of 1024 MB and above are shown in GB.
     */
    private static String formatBytes(long bytes) {
        if (bytes < 1024L) return bytes + " B";
        long kb = bytes / 1024L;
        if (kb < 1024L) return kb + " KB";
        long mb = kb / 1024L;
        return mb < 1024L ? mb + " MB" : (mb / 1024L) + " GB";
    }
}
