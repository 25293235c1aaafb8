/*
 * Checks during onEnable that a plugin called Zapper is registered, and throws when it is absent.
 * The class keeps no state or settings, so disabling needs no work.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class ZapperIntegration extends AbstractIntegration {
    public static final String ID = "zapper";

    public ZapperIntegration(PerformanceXPlugin plugin) { super(plugin); }
    @Override public String pluginName() { return "Zapper"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // Same literal as pluginName(). Changing only one of them would make enabling fail.
        Plugin p = plugin.getServer().getPluginManager().getPlugin("Zapper");
        if (p == null) throw new Exception("Zapper not found");
    }

    @Override protected void onDisable() throws Exception { }
}
