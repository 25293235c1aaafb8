package dev.belrirex.performancex.core.integration;

import dev.belrirex.performancex.PerformanceXPlugin;

import java.util.List;

import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

/** Template for third-party plugin integrations. */
public abstract class AbstractIntegration implements Integration {

    protected final PerformanceXPlugin plugin;
    /**
     * volatile so isEnabled() on another thread sees the latest lifecycle state.
     */
    private volatile boolean enabled;

    protected AbstractIntegration(PerformanceXPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public final void enable() {
        // Repeat calls are no-ops. The flag is set only after onEnable returns, so a throwing
        // onEnable leaves this disabled and a later enable() tries again.
        if (enabled) return;
        try {
            onEnable();
            enabled = true;
        } catch (Throwable t) {
            // Failures are logged and the integration stays disabled.
            plugin.getLogger().warning("Integration " + id() + " failed to enable: " + t);
        }
    }

    @Override
    public final void disable() {
        if (!enabled) return;
        // Errors from onDisable are logged. The finally block still clears the flag, so a
        // failed shutdown counts as disabled and a second disable() does nothing.
        try {
            onDisable();
        } catch (Throwable t) {
            plugin.getLogger().warning("Integration " + id() + " failed to disable: " + t);
        } finally {
            enabled = false;
        }
    }

    @Override
    public final boolean isEnabled() { return enabled; }

    /** Returns this integration's configuration as provided by the config manager. */
    protected FileConfiguration getConfig() {
        return plugin.configManager().getIntegrationConfig(id());
    }

    // ---- Per-integration config standards ----

    /** Whether this module is enabled within this integration. Defaults to true. */
    public boolean isModuleEnabled(String moduleName) {
        // Every config getter below catches Throwable and returns the same default as a missing
        // config, so config problems never reach the caller.
        try {
            FileConfiguration cfg = getConfig();
            if (cfg == null) return true;
            ConfigurationSection modules = cfg.getConfigurationSection("modules");
            if (modules == null) return true;
            // A missing key means on: a module is disabled only by an explicit false.
            return modules.getBoolean(moduleName, true);
        } catch (Throwable ignored) {
            return true;
        }
    }

    /** Whether verbose debug logging is enabled for this integration. Defaults to false. */
    public boolean isDebugEnabled() {
        try {
            FileConfiguration cfg = getConfig();
            return cfg != null && cfg.getBoolean("debug", false);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Processing priority for this integration.
     * Defaults to {@link IntegrationPriority#NORMAL}.
     */
    public IntegrationPriority getProcessingPriority() {
        try {
            FileConfiguration cfg = getConfig();
            if (cfg == null) return IntegrationPriority.NORMAL;
            String raw = cfg.getString("priority", "NORMAL");
            // Matching is case-insensitive ("high" gives HIGH), and unknown text such as "medium"
            // gives NORMAL.
            return IntegrationPriority.fromString(raw);
        } catch (Throwable ignored) {
            return IntegrationPriority.NORMAL;
        }
    }

    /**
     * Bypass permission for this integration. Defaults to an empty string.
     */
    public String getBypassPermission() {
        try {
            FileConfiguration cfg = getConfig();
            if (cfg == null) return "";
            return cfg.getString("bypass_permission", "");
        } catch (Throwable ignored) {
            return "";
        }
    }

    /**
     * Returns {@code true} if this integration should be active in the given world.
     * Checks whitelist (empty = all worlds allowed) then blacklist.
     */
    public boolean isEnabledInWorld(World world) {
        // A null world is treated as allowed.
        if (world == null) return true;
        try {
            FileConfiguration cfg = getConfig();
            if (cfg == null) return true;
            List<String> whitelist = cfg.getStringList("worlds.whitelist");
            // A non-empty whitelist decides alone and the blacklist is never read. With whitelist
            // [world] and blacklist [world], "world" is allowed and every other world is refused.
            if (!whitelist.isEmpty()) return whitelist.contains(world.getName());
            List<String> blacklist = cfg.getStringList("worlds.blacklist");
            if (blacklist.isEmpty()) return true;
            return !blacklist.contains(world.getName());
        } catch (Throwable ignored) {
            return true;
        }
    }

    /**
     * Cache TTL in milliseconds for this integration's data.
     * Returns {@code -1} if caching is disabled. Defaults to 5000.
     */
    public long getCacheTtlMs() {
        try {
            FileConfiguration cfg = getConfig();
            if (cfg == null) return 5000;
            // cache.enabled: false is checked first and yields -1. Because ttl_ms <= 0 is replaced
            // below, -1 only ever means disabled.
            if (!cfg.getBoolean("cache.enabled", true)) return -1;
            long ttl = cfg.getLong("cache.ttl_ms", 5000);
            // The warning is logged on every call while the value stays invalid, and 5000 is used
            // instead.
            if (ttl <= 0) {
                plugin.getLogger().warning("[PerformanceX] " + id()
                        + ": cache.ttl_ms must be > 0; using 5000");
                return 5000;
            }
            return ttl;
        } catch (Throwable ignored) {
            return 5000;
        }
    }

    /** Whether metrics are enabled for this integration. Defaults to true. */
    public boolean isMetricsEnabled() {
        try {
            FileConfiguration cfg = getConfig();
            return cfg == null || cfg.getBoolean("metrics", true);
        } catch (Throwable ignored) {
            return true;
        }
    }

    /** Logs a debug message if debug is enabled for this integration. */
    protected void debug(String message) {
        // Config is re-read on every call, so toggling debug takes effect without re-enabling.
        if (isDebugEnabled()) {
            plugin.getLogger().info("[" + id() + "] [debug] " + message);
        }
    }

    /**
     * May throw. enable() catches the failure and keeps the integration disabled.
     */
    protected abstract void onEnable() throws Exception;
    protected abstract void onDisable() throws Exception;

    /** Processing priority levels; unknown values map to NORMAL. */
    public enum IntegrationPriority {
        LOW, NORMAL, HIGH, CRITICAL;

        public static IntegrationPriority fromString(String s) {
            if (s == null) return NORMAL;
            switch (s.toUpperCase()) {
                case "LOW": return LOW;
                case "HIGH": return HIGH;
                case "CRITICAL": return CRITICAL;
                default: return NORMAL;
            }
        }
    }
}
