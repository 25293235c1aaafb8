package dev.belrirex.performancex.core.config;

import dev.belrirex.performancex.PerformanceXPlugin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Loads and caches the YAML files under the data folder: modules/&lt;id&gt;.yml and
 * integrations/configs/&lt;id&gt;.yml. config.yml stays JavaPlugin's own, because the enable and
 * disable subcommands write it through getConfig() and saveConfig().
 *
 * <p>A file that does not exist yet is copied from the same path in the jar when the jar bundles
 * one; otherwise nothing is written and an empty configuration is returned, so callers never get
 * null. The returned object is cached: callers change it and persist it with
 * {@link #saveModuleConfig(String)}.
 */
public final class ConfigManager {

    private final PerformanceXPlugin plugin;
    private final Map<String, FileConfiguration> moduleConfigs = new ConcurrentHashMap<>();
    private final Map<String, FileConfiguration> integrationConfigs = new ConcurrentHashMap<>();

    public ConfigManager(PerformanceXPlugin plugin) {
        this.plugin = plugin;
    }

    /** Writes the bundled config.yml if absent and starts with empty caches. */
    public void loadAll() {
        plugin.saveDefaultConfig();
        moduleConfigs.clear();
        integrationConfigs.clear();
    }

    /** Re-reads config.yml and drops every cached file, so the next lookup reads from disk. */
    public void reload() {
        plugin.reloadConfig();
        moduleConfigs.clear();
        integrationConfigs.clear();
    }

    public FileConfiguration getModuleConfig(String id) {
        return moduleConfigs.computeIfAbsent(id, k -> load("modules/" + k + ".yml"));
    }

    public FileConfiguration getIntegrationConfig(String id) {
        return integrationConfigs.computeIfAbsent(id, k -> load("integrations/configs/" + k + ".yml"));
    }

    /** Saves the cached module config to modules/&lt;id&gt;.yml; failures are logged. */
    public void saveModuleConfig(String id) {
        FileConfiguration cfg = getModuleConfig(id);
        File file = new File(plugin.getDataFolder(), "modules/" + id + ".yml");
        try {
            Files.createDirectories(file.getParentFile().toPath());
            cfg.save(file);
        } catch (IOException e) {
            plugin.getLogger().warning("Could not save modules/" + id + ".yml: " + e.getMessage());
        }
    }

    /**
     * Loads a YAML file relative to the data folder, copying the jar's copy first when the file is
     * absent. Returns an empty configuration when neither exists.
     */
    public FileConfiguration load(String path) {
        File file = new File(plugin.getDataFolder(), path);
        if (!file.exists()) {
            try (InputStream in = PerformanceXPlugin.class.getClassLoader().getResourceAsStream(path)) {
                if (in != null) {
                    Files.createDirectories(file.getParentFile().toPath());
                    Files.copy(in, file.toPath());
                }
            } catch (IOException e) {
                plugin.getLogger().warning("Could not save default " + path + ": " + e.getMessage());
            }
        }
        return file.exists() ? YamlConfiguration.loadConfiguration(file) : new YamlConfiguration();
    }
}
