/*
 * Requires a plugin named BetterShulkerBoxes and does nothing more. onEnable looks the name up in
 * the server's plugin manager and throws with a short message when nothing is found. No fields are
 * kept, so onDisable is empty.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class BetterShulkerBoxesIntegration extends AbstractIntegration {
    public static final String ID = "bettershulkerboxes";

    public BetterShulkerBoxesIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "BetterShulkerBoxes";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        Plugin p = plugin.getServer().getPluginManager().getPlugin("BetterShulkerBoxes");
        if (p == null) {
            throw new Exception("BetterShulkerBoxes not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
