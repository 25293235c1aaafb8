package dev.belrirex.performancex.modules.updatechecker;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.module.AbstractModule;
import dev.belrirex.performancex.core.scheduler.TaskHandle;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.file.FileConfiguration;
import org.yaml.snakeyaml.Yaml;

/**
 * Asks the Modrinth API, on enable and then on a timer, for the newest version of the plug-in;
 * {@code /px version} shows a notice when it is newer than the running one. The API address and
 * project are settings in {@code modules/update-checker.yml}.
 */
public final class UpdateCheckerModule extends AbstractModule {

    public static final String ID = "update-checker";
    public static final String DEFAULT_API_URL = "https://api.modrinth.com/v2";
    public static final String DEFAULT_PROJECT_ID = "3mt5csmO";

    /** The newest version the API lists, and its primary file. */
    public static final class Release {
        public final String version, fileUrl, fileName;

        Release(String version, String fileUrl, String fileName) {
            this.version = version; this.fileUrl = fileUrl; this.fileName = fileName;
        }
    }

    private TaskHandle checkTask;
    private volatile String latestVersion;
    private volatile boolean updateAvailable;

    public UpdateCheckerModule(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String id() { return ID; }
    @Override public String displayName() { return "Update Checker"; }

    @Override
    protected void onEnable() throws Exception {
        FileConfiguration cfg = plugin.configManager().getModuleConfig(ID);
        String apiUrl = cfg.getString("api_url", DEFAULT_API_URL);
        String projectId = cfg.getString("project_id", DEFAULT_PROJECT_ID);
        long period = Math.max(1L, cfg.getLong("check_interval_minutes", 360L)) * 60L * 20L;
        checkTask = plugin.scheduler().repeatAsync(1L, period, () -> check(apiUrl, projectId));
    }

    @Override
    protected void onDisable() throws Exception {
        if (checkTask != null) { checkTask.cancel(); checkTask = null; }
    }

    private void check(String apiUrl, String projectId) {
        String current = plugin.getDescription().getVersion();
        try {
            Release r = fetchLatest(apiUrl, projectId, current);
            if (r == null) return;
            latestVersion = r.version;
            boolean newer = isNewer(r.version, current);
            if (newer && !updateAvailable) {
                plugin.getLogger().info("[UpdateChecker] Update available: v" + r.version + " (running v" + current
                        + ") → https://modrinth.com/plugin/" + projectId);
            }
            updateAvailable = newer;
        } catch (Throwable t) {
            plugin.getLogger().warning("[UpdateChecker] Check failed: " + t.getMessage());
        }
    }

    public boolean isUpdateAvailable() { return updateAvailable; }

    public String latestVersion() { return latestVersion; }

    // ── Modrinth API, shared with the auto-updater ──────────────────────────

    /** GET {apiUrl}/project/{id}/version; the API lists the newest version first. Null when none. */
    @SuppressWarnings("unchecked")
    public static Release fetchLatest(String apiUrl, String projectId, String currentVersion) throws Exception {
        String base = apiUrl.endsWith("/") ? apiUrl.substring(0, apiUrl.length() - 1) : apiUrl;
        HttpURLConnection conn = (HttpURLConnection) new URL(base + "/project/" + projectId + "/version").openConnection();
        conn.setRequestProperty("User-Agent", "PerformanceX/" + currentVersion);
        conn.setRequestProperty("Accept", "application/json");
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(10000);
        String body;
        try {
            int code = conn.getResponseCode();
            if (code != 200) {
                InputStream err = conn.getErrorStream();
                if (err != null) err.close();
                throw new IllegalStateException("HTTP " + code + " from " + base);
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                body = out.toString(StandardCharsets.UTF_8);
            }
        } finally {
            conn.disconnect();
        }
        // JSON is read with the YAML parser the server already ships.
        Object parsed = new Yaml().load(body);
        if (!(parsed instanceof List<?> versions) || versions.isEmpty()) return null;
        Map<String, Object> v = (Map<String, Object>) versions.get(0);
        String url = null, name = null;
        Object files = v.get("files");
        if (files instanceof List<?> list) {
            for (Object o : list) {
                Map<String, Object> f = (Map<String, Object>) o;
                if (url == null || Boolean.TRUE.equals(f.get("primary"))) {
                    url = String.valueOf(f.get("url"));
                    name = String.valueOf(f.get("filename"));
                }
            }
        }
        return new Release(String.valueOf(v.get("version_number")), url, name);
    }

    /**
     * Compares the leading dotted numbers of both versions: "1.10.0" is newer than "1.9.2", and
     * "1.2.0-beta" counts as "1.2.0".
     */
    public static boolean isNewer(String latest, String current) {
        long[] a = numbers(latest), b = numbers(current);
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            long x = i < a.length ? a[i] : 0, y = i < b.length ? b[i] : 0;
            if (x != y) return x > y;
        }
        return false;
    }

    private static long[] numbers(String version) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("^v?(\\d+(?:\\.\\d+)*)").matcher(version.trim());
        if (!m.find()) return new long[0];
        String[] parts = m.group(1).split("\\.");
        long[] out = new long[parts.length];
        for (int i = 0; i < parts.length; i++) out[i] = Long.parseLong(parts[i]);
        return out;
    }
}
