/*
 * Reads whether stat recording should be deferred on lag from this integration's config. It then
 * requires a plugin named "Statz" to be loaded, throwing if it is absent. Other code reads the
 * stored flag through deferStatRecordingOnLag.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Exposes the configured flag for deferring Statz stat recording on lag; enabling fails
 * if the Statz plugin is missing.
 */
public final class StatzIntegration extends AbstractIntegration {

    public static final String ID = "statz";

    /**
     * Volatile for cross-thread reads. It holds false until onEnable assigns it, even though the
     * config default is true.
     */
    private volatile boolean deferStatRecordingOnLag;

    public StatzIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "Statz";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // A missing key yields true. The value is stored before the presence check, so it survives
        // a thrown exception.
        deferStatRecordingOnLag = getConfig().getBoolean("defer_stat_recording_on_lag", true);
        Plugin target = plugin.getServer().getPluginManager().getPlugin("Statz");
        if (target == null) {
            throw new Exception("Statz plugin not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }

    /**
     * Returns the cached config value. It does not consult Statz or current server load.
     */
    public boolean deferStatRecordingOnLag() {
        return deferStatRecordingOnLag;
    }
}
