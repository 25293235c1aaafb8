/*
 * Reads a throttle flag from this integration's configuration and checks that a plugin registered
 * as "AureliumSkills" is installed. The flag is exposed through throttleSkillScanOnLag().
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class AureliumSkillsIntegration extends AbstractIntegration {

    public static final String ID = "aureliumskills";

    /**
     * Volatile for cross-thread visibility. It is false until onEnable runs, unlike the configured
     * default of true.
     */
    private volatile boolean throttleSkillScanOnLag;

    public AureliumSkillsIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "AureliumSkills";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // Set before the presence check, so the configured value survives even if the plugin turns
        // out to be missing and onEnable throws.
        throttleSkillScanOnLag = getConfig().getBoolean("throttle_skill_scan_on_lag", true);
        Plugin target = plugin.getServer().getPluginManager().getPlugin(pluginName());
        if (target == null) {
            throw new Exception("AureliumSkills plugin not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
        // No resources to release.
    }

    public boolean throttleSkillScanOnLag() {
        return throttleSkillScanOnLag;
    }
}
