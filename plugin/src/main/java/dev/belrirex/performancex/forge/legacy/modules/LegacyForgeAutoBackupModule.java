/*
 * Makes zip backups of the world and chosen server folders, either on a schedule or on request.
 * onEnable reads config, creates a temp directory under the server root, builds the storage
 * backends, and starts a check that runs once a minute and launches a backup on a daemon thread
 * when the schedule is due, plus an optional delayed run at startup. runBackup lets only one
 * backup run at a time. It asks the scheduler to save the server and waits on a latch, gathers
 * source directories, zips them into the temp directory, uploads and prunes on each backend, then
 * deletes the temp archive. The state of a run is shared through the BackupProgress that
 * getProgress returns.
 */
package dev.belrirex.performancex.forge.legacy.modules;

import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.forge.legacy.LegacyForgeAbstractModule;
import dev.belrirex.performancex.forge.legacy.LegacyForgeConfig;
import dev.belrirex.performancex.forge.legacy.LegacyForgeScheduler;
import dev.belrirex.performancex.modules.autobackup.BackupArchiver;
import dev.belrirex.performancex.modules.autobackup.BackupProgress;
import dev.belrirex.performancex.modules.autobackup.storage.FtpStorage;
import dev.belrirex.performancex.modules.autobackup.storage.LocalStorage;
import dev.belrirex.performancex.modules.autobackup.storage.StorageBackend;
import dev.belrirex.performancex.modules.itemclear.ClearSchedule;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Logger;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Legacy Forge Auto Backup module.
 *
 * <p>Reuses the shared {@link BackupArchiver} and the
 * {@link LocalStorage}/{@link FtpStorage} backends.</p>
 * <ul>
 *   <li>The pre-backup save uses {@link MinecraftServer#saveEverything}.</li>
 *   <li>World root is obtained via {@link MinecraftServer#getWorldPath} with
 *       {@link LevelResource#ROOT}.</li>
 *   <li>Server directory via {@code MinecraftServer.getServerDirectory()}, with a
 *       reflective fallback.</li>
 * </ul>
 * Config module name is {@code auto-backup}.
 */
public final class LegacyForgeAutoBackupModule extends LegacyForgeAbstractModule {

    /**
     * A schedule whose mode is NONE turns off scheduled runs in the minute check, but run-on-start
     * still works.
     */
    private ClearSchedule schedule;
    private boolean preBackupSave;
    private int     saveWaitSeconds;
    /**
     * Relative entries are resolved against the server root in collectSources.
     */
    private List<String> includePaths;
    private List<String> excludePatterns;
    private int     compressionLevel;
    private int     retention;
    /**
     * Built once in onEnable and reused by every run, in local-then-FTP order.
     */
    private List<StorageBackend> backends;

    /**
     * Set by compareAndSet at the start of runBackup and cleared in its finally block, so
     * overlapping triggers skip instead of running side by side.
     */
    private final AtomicBoolean  backupInProgress = new AtomicBoolean(false);
    /**
     * One instance is reused across runs; reset clears it when each run starts.
     */
    private final BackupProgress progress         = new BackupProgress();
    private TaskHandle schedulerTask              = TaskHandle.NOOP;
    private TaskHandle startTask                  = TaskHandle.NOOP;
    /**
     * Epoch milliseconds of the next due run, read and advanced by the minute-check task.
     */
    private long nextRunMillis;

    /**
     * Archives are staged here and deleted after uploading.
     */
    private File tempDir;
    /**
     * java.util.logging logger handed to the shared archiver and backends, separate from LOGGER.
     */
    private final Logger julLogger = Logger.getLogger("PerformanceX");

    public LegacyForgeAutoBackupModule(LegacyForgeScheduler scheduler, LegacyForgeConfig config) {
        super(scheduler, config);
    }

    @Override public String id()          { return "auto-backup"; }
    @Override public String displayName() { return "Auto Backup (Forge Legacy)"; }

    @Override
    protected void onEnable() {
        LegacyForgeConfig cfg = config.moduleConfig(id());
        schedule        = ClearSchedule.parse(cfg.getString("schedule", "every 24h"));
        preBackupSave   = cfg.getBoolean("pre_backup_save", true);
        saveWaitSeconds = cfg.getInt("save_wait_seconds", 3);
        includePaths    = cfg.getStringList("include_paths");
        // An empty or missing include list falls back to "world" and "config".
        if (includePaths.isEmpty()) {
            includePaths = new ArrayList<String>();
            includePaths.add("world");
            includePaths.add("config");
        }
        excludePatterns = cfg.getStringList("exclude");
        compressionLevel = cfg.getInt("compression_level", 6);
        retention        = cfg.getInt("retention", 7);

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // If no server exists yet, paths resolve against the working directory.
        File serverRoot = server != null ? getServerDirectory(server) : new File(".");

        tempDir = new File(serverRoot, "performancex-backup-tmp");
        if (!tempDir.exists()) tempDir.mkdirs();

        backends = buildBackends(cfg, serverRoot);

        // 1200 ticks = 60 seconds; fire-and-forget check.
        long periodTicks = 1200L;
        // The schedule is checked once a minute, so a run can start up to about 60 s after it is
        // due.
        // The next run time is kept once, since nextRunMillis answers from the current time.
        nextRunMillis = schedule.nextRunMillis(0L);
        schedulerTask = scheduler.repeatGlobal(periodTicks, periodTicks, () -> {
            // The null check guards against a cleared schedule, and NONE turns scheduling off
            // without cancelling the task.
            if (schedule == null || schedule.mode() == ClearSchedule.Mode.NONE) return;
            long now = System.currentTimeMillis();
            if (now >= nextRunMillis) {
                // nextRunMillis is set before the backup starts. The next due time counts from
                // this attempt even if the backup fails or is skipped because one is already
                // running.
                nextRunMillis = schedule.nextRunMillis(now);
                triggerBackupAsync();
            }
        });

        boolean runOnStart = cfg.getBoolean("run_on_start", false);
        if (runOnStart) {
            int startDelay = cfg.getInt("run_on_start_delay_seconds", 60);
            // Seconds become ticks at 20 per second, with a floor of 20 ticks, so 0 gives 20 and
            // 60 gives 1200.
            long delayTicks = Math.max(20L, startDelay * 20L);
            startTask = scheduler.runLaterGlobal(delayTicks, this::triggerBackupAsync);
        }
    }

    @Override
    protected void onDisable() {
        // Only the timers stop; a backup thread already running carries on to completion.
        schedulerTask.cancel();
        schedulerTask = TaskHandle.NOOP;
        startTask.cancel();
        startTask = TaskHandle.NOOP;
    }

    // ── Public API ───────────────────────────────────────────────────────────

    public void triggerBackupAsync() {
        // runBackup can block for up to saveWaitSeconds + 10 s waiting for the save, and then does
        // file and network I/O, so it runs on its own daemon thread, which does not keep the JVM
        // alive.
        Thread t = new Thread(this::runBackup, "PerformanceX-Backup");
        t.setDaemon(true);
        t.start();
    }

    public void runBackup() {
        // A second caller while a backup is running logs and returns without touching progress.
        if (!backupInProgress.compareAndSet(false, true)) {
            LOGGER.warn("[AutoBackup] Backup already in progress — skipping.");
            return;
        }

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            // The name is a UTC timestamp to the second, for example
            // performancex-backup-<yyyy-MM-dd_HH-mm-ss>.zip.
            String backupName = "performancex-backup-" + sdf.format(new Date()) + ".zip";

            progress.reset(backupName);
            LOGGER.info("[AutoBackup] Starting backup: {}", backupName);

            // Optional pre-backup world save (uses MinecraftServer.saveEverything).
            if (preBackupSave) {
                // The latch is counted down whether the save succeeds, throws, or finds no server,
                // so the wait ends as soon as the task has run.
                CountDownLatch saveDone = new CountDownLatch(1);
                scheduler.runLaterGlobal(1L, () -> {
                    MinecraftServer srv = ServerLifecycleHooks.getCurrentServer();
                    if (srv != null) {
                        try {
                            srv.saveEverything(false, false, false);
                        } catch (Throwable t) {
                            LOGGER.warn("[AutoBackup] Save failed: {}", t.getMessage());
                        }
                    }
                    saveDone.countDown();
                });
                try {
                    // The return value of await is ignored, so after the timeout (13 s with the
                    // default of 3) archiving goes ahead even if the save has not finished.
                    saveDone.await(saveWaitSeconds + 10, TimeUnit.SECONDS);
                } catch (InterruptedException ie) {
                    // The interrupt flag is restored and the backup carries on with archiving.
                    Thread.currentThread().interrupt();
                }
            }

            List<File> sources = collectSources();
            File archiveFile = new File(tempDir, backupName);

            progress.setPhase(BackupProgress.Phase.ARCHIVING);
            LOGGER.info("[AutoBackup] Archiving {} source(s)...", sources.size());
            try {
                BackupArchiver.createArchive(sources, excludePatterns, archiveFile,
                        compressionLevel, julLogger, progress);
            } catch (Exception e) {
                // A partial archive is removed before the exception goes to the outer catch, which
                // marks the run failed.
                archiveFile.delete();
                throw e;
            }

            progress.setPhase(BackupProgress.Phase.UPLOADING);
            // Each backend is handled on its own: an upload failure is logged, and pruning still
            // runs on that backend.
            for (StorageBackend backend : backends) {
                progress.setCurrentBackend(backend.id());
                try {
                    backend.upload(archiveFile, backupName);
                    LOGGER.info("[AutoBackup] Upload to {} succeeded.", backend.id());
                } catch (Exception e) {
                    LOGGER.warn("[AutoBackup] Upload to {} failed: {}", backend.id(), e.getMessage());
                }
                try {
                    backend.pruneOld(retention);
                } catch (Exception e) {
                    LOGGER.warn("[AutoBackup] Prune on {} failed: {}", backend.id(), e.getMessage());
                }
            }

            // The size is read before the file is deleted, because a deleted file reports a length
            // of 0.
            long archiveSize = archiveFile.length();
            progress.markDone(archiveSize);

            if (!archiveFile.delete()) {
                LOGGER.warn("[AutoBackup] Could not delete temp archive.");
            }

            LOGGER.info("[AutoBackup] Backup complete: {} ({})", backupName, formatBytes(archiveSize));

        } catch (Exception e) {
            // Falls back to the exception class name when there is no message, so progress always
            // gets some text.
            String err = e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName();
            progress.markFailed(err);
            LOGGER.error("[AutoBackup] Backup failed: {}", err);
        } finally {
            // Runs on success and failure alike, so a failed backup never blocks later ones.
            backupInProgress.set(false);
        }
    }

    // ── World / source resolution ─────────────────────────────────────────────

    private List<File> collectSources() {
        // The server root is worked out again on each run instead of reusing the value from
        // onEnable.
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        File serverRoot = server != null ? getServerDirectory(server) : new File(".");
        List<File> sources = new ArrayList<File>();

        // Primary world root via getWorldPath(LevelResource.ROOT).
        if (server != null) {
            try {
                File worldDir = server.getWorldPath(LevelResource.ROOT).toFile();
                if (worldDir.exists()) {
                    File canonical = worldDir.getCanonicalFile();
                    // If the canonical directory is still named ".", its parent is used instead.
                    if (canonical.getName().equals(".")) canonical = canonical.getParentFile();
                    if (canonical.exists()) sources.add(canonical);
                }
            } catch (Throwable ignored) {}
        }

        for (String path : includePaths) {
            File f = new File(path);
            if (!f.isAbsolute()) f = new File(serverRoot, path);
            try { f = f.getCanonicalFile(); } catch (Exception ignored) {}
            // Comparing canonical files means an include path such as "world" that points at the
            // world root is added only once. Paths that do not exist are skipped without a
            // message.
            if (f.exists() && !sources.contains(f)) sources.add(f);
        }
        return sources;
    }

    // ── Backend factory ───────────────────────────────────────────────────────

    private List<StorageBackend> buildBackends(LegacyForgeConfig cfg, File serverRoot) {
        // When no backend is enabled, the list is empty and runBackup still builds the archive and
        // then deletes it.
        List<StorageBackend> list = new ArrayList<StorageBackend>();

        boolean localEnabled = cfg.getBoolean("backends.local.enabled", false);
        if (localEnabled) {
            String dirPath = cfg.getString("backends.local.path", "performancex-backups");
            File dir = new File(dirPath);
            // A relative local path is placed under the server root.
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
                    julLogger));
        }

        return list;
    }

    // ── Getters ───────────────────────────────────────────────────────────────

    public BackupProgress getProgress() { return progress; }

    /**
     * Returns the server's root directory via {@code MinecraftServer.getServerDirectory()};
     * if that fails, reflectively probes for a no-arg method returning a File or Path.
     */
    private static File getServerDirectory(MinecraftServer server) {
        try {
            // Any Throwable from the direct call, including a linkage error, leads to the
            // reflective search.
            return server.getServerDirectory();
        } catch (Throwable ignored) {
            // Returns the first public no-argument method that gives back a File or Path and can
            // be invoked. getMethods lists them in no fixed order, so which method matches first
            // is not guaranteed.
            for (Method m : server.getClass().getMethods()) {
                if (m.getParameterCount() == 0 && !m.getName().equals("getClass")) {
                    Class<?> ret = m.getReturnType();
                    if (File.class.isAssignableFrom(ret)) {
                        try { return (File) m.invoke(server); } catch (Throwable ignored2) {}
                    }
                    if (Path.class.isAssignableFrom(ret)) {
                        try { return ((Path) m.invoke(server)).toFile(); } catch (Throwable ignored2) {}
                    }
                }
            }
            // Used when no method qualifies, so callers always get a File.
            return new File(".");
        }
    }

    /**
     * Each step uses integer division, which drops the remainder, so 1536 gives "1 KB" and
     * 5,000,000 gives "4 MB".
     */
    private static String formatBytes(long bytes) {
        if (bytes < 1024) return bytes + " B";
        long kb = bytes / 1024;
        if (kb < 1024) return kb + " KB";
        long mb = kb / 1024;
        if (mb < 1024) return mb + " MB";
        return (mb / 1024) + " GB";
    }
}
