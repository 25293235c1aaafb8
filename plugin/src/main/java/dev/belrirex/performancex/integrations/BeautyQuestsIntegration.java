/*
 * Registers the beautyquests integration, whose enable step only verifies that the BeautyQuests
 * plugin is loaded. Disabling does nothing, and no fields are kept.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class BeautyQuestsIntegration extends AbstractIntegration {

    public static final String ID = "beautyquests";

    public BeautyQuestsIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "BeautyQuests"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // The name must match the plugin's registered name exactly; a null result throws and ends
        // onEnable.
        Plugin p = plugin.getServer().getPluginManager().getPlugin("BeautyQuests");
        if (p == null) throw new Exception("BeautyQuests not found");
    }

    @Override
    protected void onDisable() throws Exception {}
}
