package dev.belrirex.performancex.modules.autoupdater;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.module.AbstractModule;
import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.modules.autoupdater.commands.UpdateSubcommand;
import dev.belrirex.performancex.modules.updatechecker.UpdateCheckerModule;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.bukkit.configuration.file.FileConfiguration;

/**
 * Checks Modrinth for a newer version (on enable, on a timer and on {@code /px update check}) and,
 * on {@code /px update apply}, downloads its jar into the server's update folder under the name of
 * the running jar, where the server picks it up on the next restart.
 */
public final class AutoUpdaterModule extends AbstractModule {

    public static final String ID = "auto-updater";

    private TaskHandle checkTask;
    private String apiUrl = UpdateCheckerModule.DEFAULT_API_URL;
    private String projectId = UpdateCheckerModule.DEFAULT_PROJECT_ID;

    private volatile UpdateCheckerModule.Release latest;
    private volatile boolean updateAvailable;
    private volatile boolean downloading;
    private volatile boolean staged;

    public AutoUpdaterModule(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String id() { return ID; }
    @Override public String displayName() { return "Auto Updater"; }

    @Override
    protected void onEnable() throws Exception {
        FileConfiguration cfg = plugin.configManager().getModuleConfig(ID);
        apiUrl = cfg.getString("api_url", UpdateCheckerModule.DEFAULT_API_URL);
        projectId = cfg.getString("project_id", UpdateCheckerModule.DEFAULT_PROJECT_ID);
        long period = Math.max(1L, cfg.getLong("check_interval_minutes", 360L)) * 60L * 20L;
        checkTask = plugin.scheduler().repeatAsync(1L, period, this::check);
        if (plugin.rootCommand() != null) plugin.rootCommand().register(new UpdateSubcommand(plugin, this));
    }

    @Override
    protected void onDisable() throws Exception {
        if (checkTask != null) { checkTask.cancel(); checkTask = null; }
        try {
            if (plugin.rootCommand() != null) plugin.rootCommand().unregister("update");
        } catch (Throwable ignored) {}
    }

    /** Blocking; asks the API for the newest version and logs the outcome. */
    public void check() {
        try {
            UpdateCheckerModule.Release r = UpdateCheckerModule.fetchLatest(apiUrl, projectId, currentVersion());
            if (r == null) return;
            latest = r;
            updateAvailable = UpdateCheckerModule.isNewer(r.version, currentVersion());
            plugin.getLogger().info(updateAvailable
                    ? "[AutoUpdater] v" + r.version + " is available (running v" + currentVersion() + ")."
                    : "[AutoUpdater] Up to date (v" + currentVersion() + ").");
        } catch (Throwable t) {
            plugin.getLogger().warning("[AutoUpdater] Check failed: " + t.getMessage());
        }
    }

    public String currentVersion() { return plugin.getDescription().getVersion(); }

    public String latestVersion() {
        UpdateCheckerModule.Release r = latest;
        return r != null ? r.version : null;
    }

    public boolean isUpdateAvailable() { return updateAvailable; }
    public boolean isUpdateStaged() { return staged; }
    public boolean isDownloading() { return downloading; }

    /** Starts the download of the newest version; false when there is nothing to fetch or one runs. */
    public boolean triggerDownload() {
        final UpdateCheckerModule.Release r = latest;
        if (r == null || r.fileUrl == null || !updateAvailable || downloading || staged) return false;
        downloading = true;
        plugin.scheduler().runAsync(() -> {
            try {
                File folder = plugin.getServer().getUpdateFolderFile();
                File jar = plugin.pluginFile();
                File target = new File(folder, jar != null && jar.isFile() ? jar.getName() : r.fileName);
                Files.createDirectories(folder.toPath());
                File part = new File(folder, target.getName() + ".part");
                HttpURLConnection conn = (HttpURLConnection) new URL(r.fileUrl).openConnection();
                conn.setRequestProperty("User-Agent", "PerformanceX/" + currentVersion());
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(30000);
                try {
                    if (conn.getResponseCode() != 200) throw new IllegalStateException("HTTP " + conn.getResponseCode());
                    try (InputStream in = conn.getInputStream()) {
                        Files.copy(in, part.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    }
                } finally {
                    conn.disconnect();
                }
                Files.move(part.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                staged = true;
                plugin.getLogger().info("[AutoUpdater] v" + r.version + " staged at " + target.getPath()
                        + " (" + target.length() / 1024 + " KB); restart the server to apply.");
            } catch (Throwable t) {
                plugin.getLogger().warning("[AutoUpdater] Download of v" + r.version + " failed: " + t.getMessage());
            } finally {
                downloading = false;
            }
        });
        return true;
    }
}
