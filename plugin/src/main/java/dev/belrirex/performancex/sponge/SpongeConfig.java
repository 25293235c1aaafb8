/*
 * Loads YAML files into nested maps and answers dotted-path lookups with caller-supplied defaults.
 * The public constructor resolves the config directory, copies the bundled config.yml out of the
 * jar if no file exists, parses it, and publishes itself as the static instance. moduleConfig and
 * modIntegrationConfig do the same for per-id files and return separate instances that share the
 * directory. Any I/O or parse failure is logged and leaves the map empty, so the getters fall back
 * to their defaults.
 */
package dev.belrirex.performancex.sponge;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

/**
 * YAML config loader for the Sponge platform.
 *
 * File I/O errors are caught and logged rather than thrown to the caller.
 *
 * Module-scoped configs live in:
 *   config/performancex/modules/<moduleId>.yml
 *   config/performancex/mod-integrations/<profileId>.yml
 */
public final class SpongeConfig {

    private static final Logger LOGGER = Logger.getLogger("PerformanceX/Config");
    /**
     * Null until the first public constructor runs, and later constructions replace it. It is
     * volatile so that other threads see the fully loaded object.
     */
    private static volatile SpongeConfig instance;

    private final Path configDir;
    /**
     * Replaced as a whole by load and reload rather than mutated in place.
     */
    private Map<String, Object> root = new HashMap<>();

    public SpongeConfig() {
        configDir = resolveConfigDir();
        extractAndLoad("config.yml", "/config.yml");
        // Published only after loading, so a reader of the volatile field sees a populated root.
        instance = this;
    }

    /** Internal constructor for scoped configs (module, mod-integration). */
    private SpongeConfig(Path configDir, Path yamlFile) {
        // Scoped instances never touch the static instance. A missing file leaves root empty.
        this.configDir = configDir;
        load(yamlFile);
    }

    public static SpongeConfig getInstance() { return instance; }

    // ── Setup ─────────────────────────────────────────────────────────────────

    private static Path resolveConfigDir() {
        // Resolve the game directory reflectively, falling back to the working directory
        try {
            // Calls Sponge.game().gameDirectory() through reflection. Any failure, including the
            // Sponge API class being absent, falls through to a relative path resolved against the
            // working directory.
            Class<?> spongeClass = Class.forName("org.spongepowered.api.Sponge");
            Method gameMethod = spongeClass.getMethod("game");
            Object game = gameMethod.invoke(null);

            Method gameDirMethod = game.getClass().getMethod("gameDirectory");
            Path gameDir = (Path) gameDirMethod.invoke(game);
            return gameDir.resolve("config").resolve("performancex");
        } catch (Throwable t) {
            LOGGER.warning("Could not resolve Sponge game directory via reflection, falling back to cwd: "
                    + t.getMessage());
            return Paths.get("config", "performancex");
        }
    }

    private void extractAndLoad(String fileName, String resourcePath) {
        try {
            // If creating the directory throws, the load is skipped and root stays as it was,
            // which is empty in both the constructor and reload.
            Files.createDirectories(configDir);
            Path target = configDir.resolve(fileName);
            extractIfAbsent(target, resourcePath);
            load(target);
        } catch (IOException e) {
            LOGGER.warning("Could not load " + fileName + ": " + e.getMessage());
        }
    }

    private static void extractIfAbsent(Path target, String resourcePath) {
        // An existing file is never overwritten, so user edits survive. If the jar lacks the
        // resource, nothing is written and load later returns early.
        if (Files.exists(target)) return;
        try (InputStream in = SpongeConfig.class.getResourceAsStream(resourcePath)) {
            if (in != null) {
                Files.createDirectories(target.getParent());
                Files.copy(in, target);
            }
        } catch (IOException e) {
            LOGGER.warning("Could not extract " + resourcePath + ": " + e.getMessage());
        }
    }

    @SuppressWarnings("unchecked")
    private void load(Path cfg) {
        if (!Files.exists(cfg)) return;
        try (InputStream in = Files.newInputStream(cfg)) {
            Yaml yaml = new Yaml();
            Object loaded = yaml.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            // An empty file (null), a list or a scalar at the top level leaves root unchanged.
            if (loaded instanceof Map) root = (Map<String, Object>) loaded;
        } catch (IOException | YAMLException e) {
            LOGGER.warning("Failed to parse " + cfg.getFileName() + ": " + e.getMessage());
        }
    }

    public void reload() {
        // Resetting first means keys removed from the file, or a failed parse, leave no stale
        // values behind.
        root = new HashMap<>();
        extractAndLoad("config.yml", "/config.yml");
    }

    // ── Scoped configs ────────────────────────────────────────────────────────

    /** Config scoped to a specific mod-integration profile: mod-integrations/<id>.yml */
    public SpongeConfig modIntegrationConfig(String id) {
        Path intDir = configDir.resolve("mod-integrations");
        // The id is used verbatim in the file name, and each call extracts if needed and re-reads
        // the file into a new instance.
        Path intFile = intDir.resolve(id + ".yml");
        extractIfAbsent(intFile, "/mod-integrations/" + id + ".yml");
        return new SpongeConfig(configDir, intFile);
    }

    /** Config scoped to a specific module: modules/<id>.yml */
    public SpongeConfig moduleConfig(String id) {
        Path modDir = configDir.resolve("modules");
        Path modFile = modDir.resolve(id + ".yml");
        extractIfAbsent(modFile, "/modules/" + id + ".yml");
        return new SpongeConfig(configDir, modFile);
    }

    // ── Value accessors ───────────────────────────────────────────────────────

    @SuppressWarnings("unchecked")
    private Object get(String path) {
        try {
            // "a.b.c" walks root["a"]["b"] and then returns its "c" value. A non-map step returns
            // null, and any exception, such as a null path, also yields null.
            String[] parts = path.split("\\.");
            Map<String, Object> cur = root;
            for (int i = 0; i < parts.length - 1; i++) {
                Object next = cur.get(parts[i]);
                if (!(next instanceof Map)) return null;
                cur = (Map<String, Object>) next;
            }
            return cur.get(parts[parts.length - 1]);
        } catch (Throwable ignored) {
            return null;
        }
    }

    public boolean getBoolean(String path, boolean def) {
        Object v = get(path);
        // Type checks are strict, so a quoted "true" read as a String returns the default.
        return v instanceof Boolean ? (Boolean) v : def;
    }

    public int getInt(String path, int def) {
        Object v = get(path);
        // intValue truncates fractional numbers, so 2.9 becomes 2.
        return v instanceof Number ? ((Number) v).intValue() : def;
    }

    public double getDouble(String path, double def) {
        Object v = get(path);
        return v instanceof Number ? ((Number) v).doubleValue() : def;
    }

    public String getString(String path, String def) {
        Object v = get(path);
        // Any non-null value is stringified, so the number 5 becomes "5".
        return v != null ? v.toString() : def;
    }

    public List<String> getStringList(String path) {
        Object v = get(path);
        if (v instanceof List<?> l) {
            List<String> out = new ArrayList<>(l.size());
            // Null list elements become empty strings. A missing or non-list value yields an
            // immutable empty list.
            for (Object o : l) out.add(o != null ? o.toString() : "");
            return out;
        }
        return Collections.emptyList();
    }

    public Path getConfigDir() { return configDir; }
}
