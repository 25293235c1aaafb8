/*
 * Checks only that a plugin named AnnouncerPro is loaded. Enabling throws when the plugin is
 * missing, and the integration holds no state or API handle, so disabling does nothing.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class AnnouncerProIntegration extends AbstractIntegration {

    public static final String ID = "announcerpro";

    public AnnouncerProIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "AnnouncerPro"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        Plugin p = plugin.getServer().getPluginManager().getPlugin("AnnouncerPro");
        // A null lookup is the only failure this integration reports.
        if (p == null) throw new Exception("AnnouncerPro not found");
    }

    @Override
    protected void onDisable() throws Exception { }
}
