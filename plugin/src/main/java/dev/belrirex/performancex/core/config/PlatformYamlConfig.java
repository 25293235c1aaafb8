package dev.belrirex.performancex.core.config;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

/**
 * YAML config loader shared by the Fabric, NeoForge, legacy Forge and Velocity platforms. Each
 * platform's subclass says where its directory is and builds its own scoped configs, so callers
 * keep the platform type.
 *
 * File I/O errors are caught and logged rather than thrown to the caller.
 *
 * Module-scoped configs live in:
 *   <configDir>/modules/<moduleId>.yml
 *   <configDir>/mod-integrations/<profileId>.yml
 */
public abstract class PlatformYamlConfig<C extends PlatformYamlConfig<C>> {

    protected static final Logger LOGGER = Logger.getLogger("PerformanceX/Config");

    protected final Path configDir;
    /** The bundled resource that config.yml is extracted from, on load and on reload. */
    private final String defaultResource;
    /** The file a scoped config reads on reload; null for the main config. */
    private final Path scopedFile;
    /**
     * Not final, because load and reload swap in a whole new map. An empty map makes every getter
     * return its default.
     */
    private Map<String, Object> root = new HashMap<>();

    /** Main config: extracts config.yml from the bundled resource if absent, then loads it. */
    protected PlatformYamlConfig(Path configDir, String defaultResource) {
        this.configDir = configDir;
        this.defaultResource = defaultResource;
        this.scopedFile = null;
        extractAndLoad();
    }

    /** Scoped config (module, mod-integration): keeps the parent's directory, loads only its file. */
    protected PlatformYamlConfig(PlatformYamlConfig<C> parent, Path yamlFile) {
        this.configDir = parent.configDir;
        this.defaultResource = parent.defaultResource;
        this.scopedFile = yamlFile;
        load(yamlFile);
    }

    /** Builds the platform's own scoped config for the given file through the scoped constructor. */
    protected abstract C scopedConfig(Path yamlFile);

    // ── Setup ─────────────────────────────────────────────────────────────────

    private void extractAndLoad() {
        try {
            Files.createDirectories(configDir);
            Path target = configDir.resolve("config.yml");
            extractIfAbsent(target, defaultResource);
            load(target);
        } catch (IOException e) {
            LOGGER.warning("Could not load config.yml: " + e.getMessage());
        }
    }

    private static void extractIfAbsent(Path target, String resourcePath) {
        // An existing file is never overwritten, so user edits survive. If no bundled resource
        // exists, no file is created.
        if (Files.exists(target)) return;
        try (InputStream in = PlatformYamlConfig.class.getResourceAsStream(resourcePath)) {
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
        // A missing file leaves root unchanged, whether that is the empty map or previously loaded
        // values.
        if (!Files.exists(cfg)) return;
        try (InputStream in = Files.newInputStream(cfg)) {
            Yaml yaml = new Yaml();
            Object loaded = yaml.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            // A top-level value that is not a map, such as a list, a scalar, or null for an empty
            // document, keeps the previous root.
            if (loaded instanceof Map) root = (Map<String, Object>) loaded;
        } catch (IOException | YAMLException e) {
            LOGGER.warning("Failed to parse " + cfg.getFileName() + ": " + e.getMessage());
        }
    }

    public void reload() {
        // Root is cleared before reading, so if the file is missing or unreadable the getters
        // return defaults instead of stale values.
        root = new HashMap<>();
        if (scopedFile != null) load(scopedFile);
        else extractAndLoad();
    }

    // ── Scoped configs ────────────────────────────────────────────────────────

    /** Config scoped to a specific mod-integration profile: mod-integrations/<id>.yml */
    public C modIntegrationConfig(String id) {
        // The id is used verbatim as the file name.
        return extractScopedConfig("mod-integrations", id);
    }

    /** Config scoped to a specific module: modules/<id>.yml */
    public C moduleConfig(String id) {
        return extractScopedConfig("modules", id);
    }

    private C extractScopedConfig(String folder, String id) {
        Path file = configDir.resolve(folder).resolve(id + ".yml");
        extractIfAbsent(file, "/" + folder + "/" + id + ".yml");
        return scopedConfig(file);
    }

    // ── Value accessors ───────────────────────────────────────────────────────

    @SuppressWarnings("unchecked")
    private Object get(String path) {
        try {
            // A dotted path walks nested maps: "a.b.c" reads map a, then map b, then key c. Any
            // intermediate that is not a map yields null.
            String[] parts = path.split("\\.");
            Map<String, Object> cur = root;
            for (int i = 0; i < parts.length - 1; i++) {
                Object next = cur.get(parts[i]);
                if (!(next instanceof Map)) return null;
                cur = (Map<String, Object>) next;
            }
            return cur.get(parts[parts.length - 1]);
        } catch (Throwable ignored) {
            // Any lookup error is treated as absent, so callers get their default.
            return null;
        }
    }

    public boolean getBoolean(String path, boolean def) {
        Object v = get(path);
        // Types are matched strictly. A string "true" is not a Boolean and yields the default.
        return v instanceof Boolean ? (Boolean) v : def;
    }

    public int getInt(String path, int def) {
        Object v = get(path);
        // intValue narrows: 2.9 becomes 2, and a long outside the int range wraps.
        return v instanceof Number ? ((Number) v).intValue() : def;
    }

    public double getDouble(String path, double def) {
        Object v = get(path);
        return v instanceof Number ? ((Number) v).doubleValue() : def;
    }

    public String getString(String path, String def) {
        Object v = get(path);
        // Any non-null value is stringified, so a YAML number 5 becomes "5".
        return v != null ? v.toString() : def;
    }

    public List<String> getStringList(String path) {
        Object v = get(path);
        if (v instanceof List<?> l) {
            List<String> out = new ArrayList<>(l.size());
            // Null entries become empty strings, so the list keeps its length. A value that is not
            // a list returns an immutable empty list.
            for (Object o : l) out.add(o != null ? o.toString() : "");
            return out;
        }
        return Collections.emptyList();
    }

    /** The entries of a list that are maps (e.g. threshold tiers); anything else gives an empty list. */
    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> getMapList(String path) {
        Object v = get(path);
        List<Map<String, Object>> out = new ArrayList<>();
        if (v instanceof List<?> l) {
            for (Object o : l) if (o instanceof Map) out.add((Map<String, Object>) o);
        }
        return out;
    }
}
