/*
 * Enabling throws an Exception unless a plugin named "SellGUI" is loaded; there is no state, so
 * the disable hook is empty.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * SellGUI support.
 */
public final class SellGUIIntegration extends AbstractIntegration {

    /**
     * Used only by id(); onEnable passes the same literal as pluginName() to getPlugin, so rename
     * both together.
     */
    public static final String ID = "sellgui";

    public SellGUIIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "SellGUI"; }
    @Override public String id()         { return ID; }

    @Override
    protected void onEnable() throws Exception {
        final Plugin sg = plugin.getServer().getPluginManager().getPlugin("SellGUI");
        if (sg == null) throw new Exception("SellGUI not found");
    }

    @Override protected void onDisable() throws Exception {}
}
