/*
 * Integration that only checks, when enabled, that a plugin named "ShopkeepersPlus" is loaded and
 * throws a checked Exception if it is not; no state is kept, so disable does nothing.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class ShopkeepersPlusIntegration extends AbstractIntegration {

    public static final String ID = "shopkeepersplus";
    public ShopkeepersPlusIntegration(PerformanceXPlugin plugin) { super(plugin); }
    @Override public String pluginName() { return "ShopkeepersPlus"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // Null here means no plugin with this exact name is loaded.
        Plugin p = plugin.getServer().getPluginManager().getPlugin("ShopkeepersPlus");
        if (p == null) throw new Exception("ShopkeepersPlus not found");
    }

    @Override protected void onDisable() throws Exception { }
}
