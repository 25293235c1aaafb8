package dev.belrirex.performancex.velocity;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.yaml.snakeyaml.Yaml;

/**
 * YAML config loader for the Velocity platform: plugins/performancex/config.yml.
 *
 * File I/O errors are caught and logged rather than thrown to the caller. Module configs
 * (modules/<id>.yml) are read by {@link VelocityAbstractModule} from {@link #getDataDirectory()}.
 */
public final class VelocityConfig {

    private static final Logger LOGGER = Logger.getLogger("PerformanceX/Config");
    /**
     * The bundled default lives under velocity/ so that it does not clash with the other
     * platforms' config.yml in the same jar.
     */
    private static final String DEFAULT_RESOURCE = "/velocity/config.yml";

    private final Path dataDirectory;
    /**
     * Not final, because load and reload swap in a whole new map. An empty map makes every getter
     * return its default.
     */
    private Map<String, Object> root = new HashMap<>();

    public VelocityConfig(Path dataDirectory) {
        this.dataDirectory = dataDirectory;
        extractAndLoad();
    }

    private void extractAndLoad() {
        try {
            Files.createDirectories(dataDirectory);
            Path target = dataDirectory.resolve("config.yml");
            // An existing file is never overwritten, so user edits survive.
            if (!Files.exists(target)) {
                try (InputStream in = VelocityConfig.class.getResourceAsStream(DEFAULT_RESOURCE)) {
                    if (in != null) Files.copy(in, target);
                }
            }
            load(target);
        } catch (IOException e) {
            LOGGER.warning("Could not load config.yml: " + e.getMessage());
        }
    }

    @SuppressWarnings("unchecked")
    private void load(Path cfg) {
        if (!Files.exists(cfg)) return;
        try (InputStream in = Files.newInputStream(cfg)) {
            Object loaded = new Yaml().load(new InputStreamReader(in, StandardCharsets.UTF_8));
            // A top-level value that is not a map keeps the previous root.
            if (loaded instanceof Map) root = (Map<String, Object>) loaded;
        } catch (IOException e) {
            LOGGER.warning("Failed to parse " + cfg.getFileName() + ": " + e.getMessage());
        }
    }

    public void reload() {
        // Root is cleared before reading, so if the file is missing or unreadable the getters
        // return defaults instead of stale values.
        root = new HashMap<>();
        extractAndLoad();
    }

    @SuppressWarnings("unchecked")
    private Object get(String path) {
        // A dotted path walks nested maps: "modules.perf-monitor" reads map modules, then key
        // perf-monitor. Any intermediate that is not a map yields null.
        String[] parts = path.split("\\.");
        Map<String, Object> cur = root;
        for (int i = 0; i < parts.length - 1; i++) {
            Object next = cur.get(parts[i]);
            if (!(next instanceof Map)) return null;
            cur = (Map<String, Object>) next;
        }
        return cur.get(parts[parts.length - 1]);
    }

    public boolean getBoolean(String path, boolean def) {
        Object v = get(path);
        // Types are matched strictly. A string "true" is not a Boolean and yields the default.
        return v instanceof Boolean ? (Boolean) v : def;
    }

    public Path getDataDirectory() { return dataDirectory; }
}
