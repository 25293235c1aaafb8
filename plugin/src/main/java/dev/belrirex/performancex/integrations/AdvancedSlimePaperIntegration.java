/*
 * Enables only when a plugin named AdvancedSlimePaper is loaded, checked once through the server's
 * plugin manager. It has no settings or fields, and onDisable does nothing.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class AdvancedSlimePaperIntegration extends AbstractIntegration {

    public static final String ID = "advancedslimepaper";

    public AdvancedSlimePaperIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "AdvancedSlimePaper";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        Plugin p = plugin.getServer().getPluginManager().getPlugin("AdvancedSlimePaper");
        // A missing plugin makes onEnable throw, which is the only way this class reports it.
        if (p == null) throw new Exception("AdvancedSlimePaper not found");
    }

    @Override
    protected void onDisable() throws Exception {
        // No-op
    }
}
