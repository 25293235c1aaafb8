/*
 * Ties the integration framework to the ArcheryMinigame plugin. Its id, "archery", differs from
 * the plugin name it looks up. Enabling only checks that the plugin is loaded. Disabling does
 * nothing.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class ArcheryIntegration extends AbstractIntegration {

    public static final String ID = "archery";

    public ArcheryIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "ArcheryMinigame";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // A null lookup means the server has no plugin registered as ArcheryMinigame, so enabling
        // ends with an exception.
        final Plugin archery = plugin.getServer().getPluginManager().getPlugin("ArcheryMinigame");
        if (archery == null) throw new Exception("ArcheryMinigame not found");
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
