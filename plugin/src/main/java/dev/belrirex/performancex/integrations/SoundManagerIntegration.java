/*
 * Enables an integration that stores one configured flag and demands the matching plugin be
 * present; the flag is then exposed unchanged through skipSoundRegionEntities().
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class SoundManagerIntegration extends AbstractIntegration {

    public static final String ID = "soundmanager";

    /**
     * Volatile so the value written in onEnable is visible to threads calling the getter; false
     * before enable.
     */
    private volatile boolean skipSoundRegionEntities;

    public SoundManagerIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "SoundManager";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        skipSoundRegionEntities = getConfig().getBoolean("skip_sound_region_entities", true);
        // Looked up by pluginName(), so the name checked stays in step with the one reported.
        Plugin target = plugin.getServer().getPluginManager().getPlugin(pluginName());
        if (target == null) {
            throw new Exception("SoundManager plugin not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }

    public boolean skipSoundRegionEntities() {
        return skipSoundRegionEntities;
    }
}
