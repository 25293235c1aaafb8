/*
 * Makes the plugin named "CosmeticsCore" an integration under the id "cosmeticscore". Enabling
 * only checks that the plugin is loaded and throws if it is not. Nothing is cached.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class CosmeticsCorePlus2Integration extends AbstractIntegration {
    public static final String ID = "cosmeticscore";

    public CosmeticsCorePlus2Integration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "CosmeticsCore";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // The lookup uses "CosmeticsCore", which matches pluginName() and differs from the class
        // name.
        Plugin p = plugin.getServer().getPluginManager().getPlugin("CosmeticsCore");
        if (p == null)
            throw new Exception("CosmeticsCore not found");
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
