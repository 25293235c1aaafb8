/*
 * Integration that confirms on enable that a plugin named "ShopGUIPlus" is loaded and throws if it
 * is not; the found plugin is not kept, so disable has nothing to release.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class ShopGUIPlusIntegration extends AbstractIntegration {

    public static final String ID = "shopguiplus";
    public ShopGUIPlusIntegration(PerformanceXPlugin plugin) { super(plugin); }
    @Override public String pluginName() { return "ShopGUIPlus"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // The local reference exists only for the null test below; it goes out of scope when
        // onEnable returns.
        Plugin p = plugin.getServer().getPluginManager().getPlugin("ShopGUIPlus");
        if (p == null) throw new Exception("ShopGUIPlus not found");
    }

    @Override protected void onDisable() throws Exception { }
}
