/*
 * Integration that checks on enable that a plugin named "SimpleQuests" is loaded and throws if it
 * is not; no config is read and nothing is held, so disable is empty.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class SimpleQuestsIntegration extends AbstractIntegration {

    public static final String ID = "simplequests";
    public SimpleQuestsIntegration(PerformanceXPlugin plugin) { super(plugin); }
    @Override public String pluginName() { return "SimpleQuests"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // The local is used only for the null check and is not stored.
        Plugin p = plugin.getServer().getPluginManager().getPlugin("SimpleQuests");
        if (p == null) throw new Exception("SimpleQuests not found");
    }

    @Override protected void onDisable() throws Exception { }
}
