package dev.belrirex.performancex.velocity;

import com.velocitypowered.api.scheduler.ScheduledTask;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

/**
 * Base class for all PerformanceX Velocity modules.
 */
public abstract class VelocityAbstractModule {

    /**
     * A java.util.logging logger, separate from the SLF4J logger injected into the plugin class.
     */
    protected static final Logger LOG =
            Logger.getLogger("PerformanceX");

    protected final VelocityScheduler scheduler;
    protected final VelocityConfig    config;

    private boolean enabled = false;
    /** Tasks this module scheduled; disable() cancels them. */
    private final List<ScheduledTask> tasks = new ArrayList<>();

    protected VelocityAbstractModule(VelocityScheduler scheduler, VelocityConfig config) {
        this.scheduler = scheduler;
        this.config    = config;
    }

    public abstract String id();

    /** Called when the module is enabled. */
    protected abstract void onEnable();

    /** Subclasses reverse whatever {@link #onEnable()} did. */
    protected abstract void onDisable();

    /**
     * Repeat calls do nothing. The flag is set before onEnable, so isEnabled() is already true
     * inside it. Any Throwable clears the flag so enable() can retry, but onDisable() is not run
     * to undo partial setup.
     */
    public final void enable() {
        if (enabled) return;
        enabled = true;
        try       { onEnable(); }
        catch (Throwable t) {
            LOG.warning("[PerformanceX] " + id() + " failed to enable: " + t.getMessage());
            enabled = false;
            for (ScheduledTask task : tasks) scheduler.cancel(task);
            tasks.clear();
        }
    }

    /** Keeps a task this module scheduled, so that disable() cancels it. */
    protected final ScheduledTask keep(ScheduledTask task) {
        tasks.add(task);
        return task;
    }

    /**
     * The flag is cleared first, so the module counts as disabled even if onDisable() throws.
     * The kept tasks are cancelled either way.
     */
    public final void disable() {
        if (!enabled) return;
        enabled = false;
        try       { onDisable(); }
        catch (Throwable t) {
            LOG.warning("[PerformanceX] " + id() + " failed to disable: " + t.getMessage());
        }
        for (ScheduledTask task : tasks) scheduler.cancel(task);
        tasks.clear();
    }

    public final boolean isEnabled() { return enabled; }

    /**
     * Reads the per-module YAML config from the plugin data directory,
     * copying the bundled default first if the file does not exist.
     * Returns an empty map if the file is missing, empty or unreadable.
     */
    @SuppressWarnings("unchecked")
    protected Map<String, Object> moduleConfig() {
        Path dataDir = config.getDataDirectory();
        Path file    = dataDir.resolve("modules").resolve(id() + ".yml");

        // The bundled default is copied only when no file exists, so edited files are never
        // overwritten. If there is no bundled resource, nothing is written.
        if (!Files.exists(file)) {
            String resource = "modules/" + id() + ".yml";
            try (InputStream in = getClass().getClassLoader().getResourceAsStream(resource)) {
                if (in != null) {
                    Files.createDirectories(file.getParent());
                    Files.copy(in, file);
                }
            } catch (IOException e) {
                LOG.warning("[PerformanceX] Could not save default config for " + id() + ": " + e.getMessage());
            }
        }

        if (!Files.exists(file)) return Collections.emptyMap();

        // The file is re-read on every call; nothing is cached.
        try (InputStream in = Files.newInputStream(file)) {
            Yaml yaml = new Yaml();
            Map<String, Object> map = (Map<String, Object>) yaml.load(in);
            // An empty file loads as null and yields an empty map.
            return map != null ? map : Collections.emptyMap();
        } catch (IOException | YAMLException e) {
            LOG.warning("[PerformanceX] Could not read config for " + id() + ": " + e.getMessage());
            return Collections.emptyMap();
        }
    }

    // ── Shorthand config getters ──────────────────────────────────────────────

    protected String cfgStr(Map<String, Object> cfg, String key, String def) {
        Object v = cfg.get(key);
        // Any non-null value is stringified, so a number 100 becomes "100".
        return v != null ? v.toString() : def;
    }

    protected int cfgInt(Map<String, Object> cfg, String key, int def) {
        Object v = cfg.get(key);
        // Numbers are narrowed with intValue(), so 2.9 becomes 2. A quoted "5" is a String and
        // gives the default.
        if (v instanceof Number) return ((Number) v).intValue();
        return def;
    }

    protected long cfgLong(Map<String, Object> cfg, String key, long def) {
        Object v = cfg.get(key);
        if (v instanceof Number) return ((Number) v).longValue();
        return def;
    }

    protected double cfgDouble(Map<String, Object> cfg, String key, double def) {
        Object v = cfg.get(key);
        if (v instanceof Number) return ((Number) v).doubleValue();
        return def;
    }

    protected boolean cfgBool(Map<String, Object> cfg, String key, boolean def) {
        Object v = cfg.get(key);
        // Only a YAML boolean counts; the string "true" gives the default.
        if (v instanceof Boolean) return (Boolean) v;
        return def;
    }
}
