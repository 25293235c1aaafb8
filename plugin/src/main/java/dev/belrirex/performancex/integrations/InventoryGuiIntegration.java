/*
 * Exposes the skip_gui_open_player_entities config switch (default true) to other code, and
 * refuses to enable when no plugin named InventoryGui is loaded.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class InventoryGuiIntegration extends AbstractIntegration {
    public static final String ID = "inventorygui";

    /**
     * volatile so the value written in onEnable is seen by threads calling the getter; it stays
     * true until onEnable runs.
     */
    private volatile boolean skipGuiOpenPlayerEntities = true;

    public InventoryGuiIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "InventoryGui";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // Read before the presence check, so the field holds the configured value even if enabling
        // then fails.
        skipGuiOpenPlayerEntities = getConfig().getBoolean("skip_gui_open_player_entities", true);
        Plugin target = plugin.getServer().getPluginManager().getPlugin("InventoryGui");
        if (target == null) {
            // Propagates out of onEnable, so enabling fails when the plugin is missing.
            throw new Exception("InventoryGui plugin not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }

    public boolean skipGuiOpenPlayerEntities() {
        return skipGuiOpenPlayerEntities;
    }
}
