package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Integration for OrbOfExperience plugin.
 *
 * Exposes a config flag telling whether XP orbs should be protected from removal.
 */
public final class OrbOfExperienceIntegration extends AbstractIntegration {

    public static final String ID = "orbofexperience";

    /** Whether to protect XP orbs from removal. Loaded from config.yml at runtime. */
    private volatile boolean protectXpOrbs = true;

    public OrbOfExperienceIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "OrbOfExperience";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // Load config settings
        protectXpOrbs = getConfig().getBoolean("protect_xp_orbs", true);

        // Verify the plugin is loaded
        Plugin target = plugin.getServer().getPluginManager().getPlugin("OrbOfExperience");
        // The flag is loaded before this check, so a missing plugin still leaves protectXpOrbs at
        // its configured value. The lookup uses the exact name "OrbOfExperience", and any non-null
        // result passes.
        if (target == null) {
            throw new Exception("OrbOfExperience plugin not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
        // No resources to clean up
    }

    /**
     * Returns true if XP orbs should be protected from removal.
     */
    public boolean protectXpOrbs() {
        // Volatile read; true by default and whenever protect_xp_orbs is absent from the config.
        return protectXpOrbs;
    }
}
