/*
 * Reads one exemption flag from config and enables only when the EntityDetector plugin is loaded.
 * Other code reads the flag through exemptDetectorEntities(); onDisable leaves it unchanged.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class EntityDetectorIntegration extends AbstractIntegration {
    public static final String ID = "entitydetector";
    /**
     * Volatile so the value written in onEnable is seen by threads calling the getter.
     */
    private volatile boolean exemptDetectorEntities;

    public EntityDetectorIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "EntityDetector";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // The flag is read before the plugin check, so it is set even when enabling then fails; it
        // defaults to true when the key is missing.
        exemptDetectorEntities = getConfig().getBoolean("exempt_detector_entities", true);
        Plugin target = plugin.getServer().getPluginManager().getPlugin("EntityDetector");
        if (target == null) {
            throw new Exception("EntityDetector plugin not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }

    public boolean exemptDetectorEntities() {
        return exemptDetectorEntities;
    }
}
