/*
 * Integration for the CommandPanels plugin. On enable it caches one config flag and then requires
 * the plugin to be loaded, throwing if it is not. Other code reads the cached flag through
 * isExcludeGUIEntities().
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class CommandPanelsIntegration extends AbstractIntegration {
    public static final String ID = "commandpanels";
    /**
     * Volatile so a value written in onEnable() is visible to readers on other threads. It stays
     * false until onEnable() runs.
     */
    private volatile boolean excludeGUIEntities;

    public CommandPanelsIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "CommandPanels";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // This is read before the presence check, so the flag is set even if enabling then fails.
        // It defaults to true when the key is absent.
        excludeGUIEntities = getConfig().getBoolean("exclude_gui_entities", true);
        Plugin target = plugin.getServer().getPluginManager().getPlugin("CommandPanels");
        if (target == null) {
            throw new Exception("CommandPanels plugin not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }

    /**
     * Returns the value from the most recent onEnable(). onDisable() does not reset it.
     */
    public boolean isExcludeGUIEntities() {
        return excludeGUIEntities;
    }
}
