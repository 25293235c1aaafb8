/*
 * Checks only that a plugin named AnnouncerPlus is loaded. Enabling throws when the plugin is
 * missing, and the integration holds no state or API handle, so disabling does nothing.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class AnnouncerPlusIntegration extends AbstractIntegration {

    public static final String ID = "announcerplus";

    public AnnouncerPlusIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "AnnouncerPlus"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        Plugin p = plugin.getServer().getPluginManager().getPlugin("AnnouncerPlus");
        // A null lookup is the only failure this integration reports.
        if (p == null) throw new Exception("AnnouncerPlus not found");
    }

    @Override
    protected void onDisable() throws Exception { }
}
