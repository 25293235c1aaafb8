package dev.belrirex.performancex.fabric.modules;

import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.fabric.FabricAbstractModule;
import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.FabricMinecraft;
import dev.belrirex.performancex.fabric.FabricScheduler;
import dev.belrirex.performancex.fabric.FabricServerHolder;
import dev.belrirex.performancex.modules.autobackup.BackupArchiver;
import dev.belrirex.performancex.modules.autobackup.BackupProgress;
import dev.belrirex.performancex.modules.autobackup.storage.FtpStorage;
import dev.belrirex.performancex.modules.autobackup.storage.LocalStorage;
import dev.belrirex.performancex.modules.autobackup.storage.StorageBackend;
import dev.belrirex.performancex.modules.itemclear.ClearSchedule;

import java.io.File;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Logger;

/**
 * Fabric-compatible AutoBackup module.
 *
 * <p>Archives the world directory (and optionally other configured paths) to a
 * ZIP file and uploads it to one or more storage backends (local directory,
 * FTP) on a configurable schedule.
 *
 * <p>Config (under {@code [modules.auto-backup]}):
 * <pre>
 * [modules.auto-backup]
 * schedule             = "every 24h"
 * pre_backup_save      = true
 * save_wait_seconds    = 3
 * include_paths        = ["world", "config"]
 * exclude              = []
 * compression_level    = 6
 * retention            = 7
 * run_on_start         = false
 * run_on_start_delay_seconds = 60
 *
 * [modules.auto-backup.backends.local]
 * enabled = false
 * path    = "performancex-backups"
 *
 * [modules.auto-backup.backends.ftp]
 * enabled     = false
 * host        = "localhost"
 * port        = 21
 * user        = "backup"
 * password    = ""
 * remote_path = "/backups"
 * passive     = true
 * </pre>
 */
public final class FabricAutoBackupModule extends FabricAbstractModule {

    // ── Config state ──────────────────────────────────────────────────────────
    private ClearSchedule schedule;
    private boolean preBackupSave;
    private int saveWaitSeconds;
    private List<String> includePaths;
    private List<String> excludePatterns;
    private int compressionLevel;
    private int retention;
    private List<StorageBackend> backends;

    // ── Runtime state ─────────────────────────────────────────────────────────
    private final AtomicBoolean backupInProgress = new AtomicBoolean(false);
    private final BackupProgress progress = new BackupProgress();

    private TaskHandle schedulerTask = TaskHandle.NOOP;
    private TaskHandle startTask = TaskHandle.NOOP;
    private long nextRunMillis = Long.MAX_VALUE;
    private File tempDir;

    /** JUL logger shared with downstream backend classes. */
    private final Logger julLogger = Logger.getLogger("PerformanceX");

    public FabricAutoBackupModule(FabricScheduler scheduler, FabricConfig config) {
        super(scheduler, config);
    }

    @Override public String id()          { return "auto-backup"; }
    @Override public String displayName() { return "Auto Backup (Fabric)"; }

    // ── Lifecycle ─────────────────────────────────────────────────────────────

    @Override
    protected void onEnable() {
        FabricConfig cfg = moduleConfig();

        schedule           = ClearSchedule.parse(cfg.getString ("schedule", "every 24h"));
        preBackupSave      = cfg.getBoolean("pre_backup_save",      true);
        saveWaitSeconds    = cfg.getInt    ("save_wait_seconds",     3);
        includePaths       = cfg.getStringList("include_paths");
        // An empty or missing list falls back to world and config.
        if (includePaths.isEmpty()) {
            includePaths = new ArrayList<>();
            includePaths.add("world");
            includePaths.add("config");
        }
        excludePatterns    = cfg.getStringList("exclude");
        compressionLevel   = cfg.getInt    ("compression_level",    6);
        retention          = cfg.getInt    ("retention",            7);

        // Temp directory
        Object server = FabricServerHolder.get();
        File serverRoot = FabricMinecraft.getServerDirectory(server);
        tempDir = new File(serverRoot, "performancex-backup-tmp");
        if (!tempDir.exists()) tempDir.mkdirs();

        // Build storage backends from config
        backends = buildBackends(cfg, serverRoot);

        // Run scheduler check every minute (1200 ticks)
        long periodTicks = 1200L;
        // The schedule is checked every 1200 ticks, about once a minute at 20 TPS, so runs can
        // start up to a minute late. The next run time is advanced before triggering, so a run
        // skipped because one is in progress still counts as a run.
        nextRunMillis = schedule.nextRunMillis(0L);
        schedulerTask = scheduler.repeatGlobal(periodTicks, periodTicks, () -> {
            if (schedule == null || schedule.mode() == ClearSchedule.Mode.NONE) return;
            long now = System.currentTimeMillis();
            if (now >= nextRunMillis) {
                nextRunMillis = schedule.nextRunMillis(now);
                triggerBackupAsync();
            }
        });

        // Optional: run shortly after start
        boolean runOnStart     = cfg.getBoolean("run_on_start",               false);
        if (runOnStart) {
            int startDelaySecs = cfg.getInt    ("run_on_start_delay_seconds",  60);
            // Converts seconds to ticks with a floor of 20 ticks. 60 s gives 1200 ticks, and 0 or
            // a negative value gives 20.
            long delayTicks = Math.max(20L, startDelaySecs * 20L);
            startTask = scheduler.runLaterGlobal(delayTicks, this::triggerBackupAsync);
        }
    }

    @Override
    protected void onDisable() {
        schedulerTask.cancel();
        schedulerTask = TaskHandle.NOOP;
        startTask.cancel();
        startTask = TaskHandle.NOOP;
        // A running backup is not awaited here; its daemon thread ends with the JVM.
    }

    // ── Public API ────────────────────────────────────────────────────────────

    /**
     * Kicks off a backup in a daemon background thread. Never blocks the
     * scheduler or server threads.
     */
    public void triggerBackupAsync() {
        // Each trigger starts a new daemon thread. Extra threads exit at the in-progress guard.
        Thread t = new Thread(this::runBackup, "PerformanceX-Backup");
        t.setDaemon(true);
        t.start();
    }

    /**
     * Executes the full backup pipeline: optional save-all, archive, upload,
     * retention pruning.
     */
    public void runBackup() {
        // Only one backup runs at a time. A scheduled trigger and a run-on-start trigger that
        // overlap make the second return here. The flag is cleared in the finally block.
        if (!backupInProgress.compareAndSet(false, true)) {
            LOGGER.warning("[AutoBackup] Backup already in progress — skipping.");
            return;
        }
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
            // Timestamps are in UTC with second resolution, so names sort chronologically
            // regardless of the server's zone.
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            String backupName = "performancex-backup-" + sdf.format(new Date()) + ".zip";

            progress.reset(backupName);
            LOGGER.info("[AutoBackup] Starting backup: " + backupName);

            // ── Step 1: optional save-all ────────────────────────────────────
            if (preBackupSave) {
                CountDownLatch saveDone = new CountDownLatch(1);
                // The save runs on the server's scheduler one tick later. countDown is reached
                // even when there is no server or the save throws, so the latch never waits for
                // its timeout on those paths.
                scheduler.runLaterGlobal(1L, () -> {
                    Object srv = FabricServerHolder.get();
                    if (srv != null) {
                        try {
                            Method save = srv.getClass().getMethod(
                                    "saveEverything", boolean.class, boolean.class, boolean.class);
                            save.invoke(srv, false, false, false);
                        } catch (Throwable t) {
                            LOGGER.warning("[AutoBackup] Save failed: " + t.getMessage());
                        }
                    }
                    saveDone.countDown();
                });
                try {
                    // Waits up to saveWaitSeconds + 10 seconds, for example 3 gives 13 s. The
                    // return value is ignored, so archiving proceeds even if the save has not
                    // finished.
                    saveDone.await(saveWaitSeconds + 10, TimeUnit.SECONDS);
                } catch (InterruptedException ie) {
                    // Restores the interrupt flag, and the backup still continues with whatever is
                    // on disk.
                    Thread.currentThread().interrupt();
                }
            }

            // ── Step 2: collect sources ──────────────────────────────────────
            List<File> sources = collectSources();

            // ── Step 3: archive ──────────────────────────────────────────────
            File archiveFile = new File(tempDir, backupName);
            progress.setPhase(BackupProgress.Phase.ARCHIVING);
            LOGGER.info("[AutoBackup] Archiving " + sources.size() + " source(s)...");
            try {
                BackupArchiver.createArchive(sources, excludePatterns,
                        archiveFile, compressionLevel, julLogger, progress);
            } catch (Exception e) {
                archiveFile.delete();
                throw e;
            }

            // ── Step 4: upload ───────────────────────────────────────────────
            progress.setPhase(BackupProgress.Phase.UPLOADING);
            // An upload failure on one backend is logged and does not stop the others. Pruning
            // runs even when that backend's upload failed.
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

            // ── Step 5: delete temp archive ──────────────────────────────────
            long archiveSize = archiveFile.length();
            progress.markDone(archiveSize);
            // The temp archive is removed whatever the upload outcome was.
            if (!archiveFile.delete()) {
                LOGGER.warning("[AutoBackup] Could not delete temp archive.");
            }

            LOGGER.info("[AutoBackup] Backup complete: " + backupName
                    + " (" + formatBytes(archiveSize) + ")");

        } catch (Exception e) {
            // Some exceptions carry no message, so the class name is used to keep the failure
            // reason non-null.
            String err = e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName();
            progress.markFailed(err);
            LOGGER.severe("[AutoBackup] Backup failed: " + err);
        } finally {
            backupInProgress.set(false);
        }
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    /**
     * Resolves include paths into concrete File objects.
     * Skips paths that don't exist so config mismatches never crash the backup.
     * The world save directory reported by the server is added first.
     */
    private List<File> collectSources() {
        Object server = FabricServerHolder.get();
        File serverRoot = FabricMinecraft.getServerDirectory(server);
        List<File> sources = new ArrayList<>();

        // Resolve the world save dir via server.getWorldPath(LevelResource.ROOT).toFile()
        if (server != null) {
            try {
                // Resolves the world directory by reflection. Any failure is swallowed and only
                // the configured include paths are used.
                Class<?> lr = Class.forName("net.minecraft.world.level.storage.LevelResource");
                Object root = lr.getField("ROOT").get(null);
                Method gwp = server.getClass().getMethod("getWorldPath", lr);
                Object path = gwp.invoke(server, root);
                Method toFile = path.getClass().getMethod("toFile");
                File worldDir = (File) toFile.invoke(path);
                if (worldDir.exists()) {
                    // Use canonical file so "world/." collapses to "world"
                    File canonical = worldDir.getCanonicalFile();
                    // If the path is ".", the parent is the world dir itself
                    if (canonical.getName().equals(".")) canonical = canonical.getParentFile();
                    if (canonical.exists()) sources.add(canonical);
                }
            } catch (Throwable ignored) {}
        }

        // Add the configured include paths, skipping ones already added
        for (String p : includePaths) {
            File f = new File(p);
            if (!f.isAbsolute()) f = new File(serverRoot, p);
            // Relative paths resolve against the server root. Duplicates are detected by
            // File.equals, which compares the path as written.
            if (f.exists() && !sources.contains(f)) sources.add(f);
        }
        return sources;
    }

    /**
     * Builds the list of storage backends from config.
     */
    private List<StorageBackend> buildBackends(FabricConfig cfg, File serverRoot) {
        List<StorageBackend> list = new ArrayList<>();

        // Local
        boolean localEnabled = cfg.getBoolean("backends.local.enabled", false);
        if (localEnabled) {
            String dirPath = cfg.getString("backends.local.path", "performancex-backups");
            File dir = new File(dirPath);
            // A relative backup directory resolves against the server root, not the working
            // directory.
            if (!dir.isAbsolute()) dir = new File(serverRoot, dirPath);
            list.add(new LocalStorage(dir, julLogger));
        }

        // FTP
        boolean ftpEnabled = cfg.getBoolean("backends.ftp.enabled", false);
        if (ftpEnabled) {
            list.add(new FtpStorage(
                    cfg.getString ("backends.ftp.host",        "localhost"),
                    cfg.getInt    ("backends.ftp.port",        21),
                    cfg.getString ("backends.ftp.user",        "backup"),
                    cfg.getString ("backends.ftp.password",    ""),
                    cfg.getString ("backends.ftp.remote_path", "/backups"),
                    cfg.getBoolean("backends.ftp.passive",     true),
                    julLogger));
        }

        return list;
    }

    private static String formatBytes(long bytes) {
        // Uses truncating division per unit. 1536 bytes gives "1 KB", and 5368709120 gives "5 GB".
        if (bytes < 1024L) return bytes + " B";
        long kb = bytes / 1024L;
        if (kb < 1024L) return kb + " KB";
        long mb = kb / 1024L;
        if (mb < 1024L) return mb + " MB";
        return (mb / 1024L) + " GB";
    }

    /**
     * Returns the live progress object of the current or last backup.
     */
    public BackupProgress getProgress() { return progress; }
}
