/*
 * Reads whether shop holograms should be excluded and confirms that the HexaShop plugin is loaded;
 * the flag is exposed through a getter and stays false until onEnable has run.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class HexaShopIntegration extends AbstractIntegration {
    public static final String ID = "hexashop";

    private volatile boolean excludeShopHolograms;

    public HexaShopIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override
    public String pluginName() { return "HexaShop"; }

    @Override
    public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // Read before the presence check, so the flag is set even when enabling then throws; it
        // defaults to true when the key is absent.
        excludeShopHolograms = getConfig().getBoolean("exclude_shop_holograms", true);
        Plugin p = plugin.getServer().getPluginManager().getPlugin("HexaShop");
        if (p == null) throw new Exception("HexaShop plugin not found");
    }

    @Override
    protected void onDisable() throws Exception {
    }

    public boolean excludeShopHolograms() { return excludeShopHolograms; }
}
