/*
 * Reads one boolean from this integration's config, then confirms that a plugin named "StaffChat"
 * is loaded, throwing otherwise. Other code reads the stored flag through isActive.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Exposes the configured {@code enabled} flag for StaffChat to PerformanceX core modules;
 * enabling fails if the StaffChat plugin is missing.
 */
public final class StaffChatIntegration extends AbstractIntegration {

    public static final String ID = "staffchat";

    /**
     * Volatile so readers on other threads see the value written in onEnable. It stays false until
     * onEnable runs.
     */
    private volatile boolean isActive;

    public StaffChatIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "StaffChat";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // The flag is read before the presence check, so it is already set even when the check
        // below throws. A missing "enabled" key counts as true.
        isActive = getConfig().getBoolean("enabled", true);
        Plugin target = plugin.getServer().getPluginManager().getPlugin("StaffChat");
        if (target == null) {
            throw new Exception("StaffChat plugin not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }

    /**
     * Returns the config flag only. It does not re-check whether StaffChat is still loaded.
     */
    public boolean isActive() {
        return isActive;
    }
}
