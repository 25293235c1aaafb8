/*
 * Reads a skip-entity-processing flag from config and requires a plugin named "StreamerMode" to be
 * loaded. It then stores a reference obtained from a reflective static getInstance call, or the
 * Bukkit plugin object if that call fails. Enable and disable each write an info log line. Callers
 * read the flag through isSkipEntityProcessingForStreamers.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Exposes the configured flag for skipping entity processing for streamers when the
 * {@code StreamerMode} plugin is present.
 */
public final class StreamerModeIntegration extends AbstractIntegration {

    public static final String ID = "streamermode";

    @SuppressWarnings("unused")
    private Object streamerModeInstance;

    /**
     * The default true applies until onEnable replaces it. A missing config key also yields true.
     */
    private volatile boolean skipEntityProcessingForStreamers = true;

    public StreamerModeIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "StreamerMode";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        skipEntityProcessingForStreamers = getConfig().getBoolean("skip_entity_processing_for_streamers", true);

        // The config flag is already stored when this check throws.
        Plugin smPlugin = plugin.getServer().getPluginManager().getPlugin("StreamerMode");
        if (smPlugin == null) {
            throw new Exception("StreamerMode plugin not found");
        }

        // Catching Throwable covers a missing class, a missing method, and errors raised inside
        // getInstance, and all of them take the fallback. If getInstance succeeds but returns
        // null, the field stays null.
        try {
            // Look up the com.streamermode.StreamerMode singleton using reflection
            streamerModeInstance = Class.forName("com.streamermode.StreamerMode").getMethod("getInstance").invoke(null);
        } catch (Throwable t) {
            // The Bukkit plugin object found above is non-null at this point, because the check
            // before this try would otherwise have thrown.
            streamerModeInstance = smPlugin; // fallback
        }

        // This line is reached only when the presence check passed and the reference has been
        // stored.
        plugin.getLogger().info("[PerformanceX] StreamerModeIntegration enabled.");
    }

    @Override
    protected void onDisable() throws Exception {
        // Drops the stored reference. The config flag keeps its last value.
        streamerModeInstance = null;
        plugin.getLogger().info("[PerformanceX] StreamerModeIntegration disabled.");
    }

    /**
     * Returns only the configured flag. It does not depend on whether the reflective lookup
     * succeeded.
     */
    public boolean isSkipEntityProcessingForStreamers() {
        return skipEntityProcessingForStreamers;
    }
}
