/*
 * Makes the CraftingGuide plugin an integration whose enable step confirms the plugin is loaded
 * and throws otherwise. No config is read and nothing is held.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class CraftingGuideIntegration extends AbstractIntegration {
    public static final String ID = "craftingguide";

    public CraftingGuideIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "CraftingGuide";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // The reference is used only for the null check, so onDisable() has nothing to release.
        Plugin p = plugin.getServer().getPluginManager().getPlugin("CraftingGuide");
        if (p == null)
            throw new Exception("CraftingGuide not found");
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
