/*
 * Checks for the CustomEnchantment plugin during enable and holds no state of its own. If the
 * plugin is not found, onEnable throws an exception.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class CustomEnchantmentIntegration extends AbstractIntegration {

    public static final String ID = "customenchantment";

    public CustomEnchantmentIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "CustomEnchantment"; }
    @Override public String id() { return ID; }

    @Override protected void onEnable() throws Exception {
        // The literal repeats pluginName(). Keep them equal, or the lookup and the reported name
        // will differ.
        Plugin p = plugin.getServer().getPluginManager().getPlugin("CustomEnchantment");
        if (p == null) throw new Exception("CustomEnchantment not found");
    }

    @Override protected void onDisable() throws Exception {}
}
