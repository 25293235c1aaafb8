/*
 * Requires a plugin named PlayMoreSounds during enable and reads the skip_sound_scans_on_lag
 * setting, which other code reads through skipSoundScansOnLag(). The integration holds no other
 * state.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Integration detecting the {@code PlayMoreSounds} plugin.
 */
public final class PlayMoreSoundsIntegration extends AbstractIntegration {
    public static final String ID = "playmoresounds";
    /**
     * Volatile so the value stored during enable is visible to whichever thread calls the
     * accessor.
     */
    private volatile boolean skipSoundScansOnLag;

    public PlayMoreSoundsIntegration(PerformanceXPlugin plugin) { super(plugin); }
    @Override public String pluginName() { return "PlayMoreSounds"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // Read with a default of true before the presence check, so the flag is already set if
        // enable then throws.
        skipSoundScansOnLag = getConfig().getBoolean("skip_sound_scans_on_lag", true);
        Plugin target = plugin.getServer().getPluginManager().getPlugin("PlayMoreSounds");
        // A null lookup fails enable with this message.
        if (target == null) throw new Exception("PlayMoreSounds plugin not found");
    }

    @Override
    protected void onDisable() throws Exception {
        // PlayMoreSounds does not require explicit cleanup
    }

    public boolean skipSoundScansOnLag() {
        return skipSoundScansOnLag;
    }
}
