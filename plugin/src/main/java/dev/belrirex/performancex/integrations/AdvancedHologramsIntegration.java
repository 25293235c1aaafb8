/*
 * Checks at enable time that a plugin named AdvancedHologram is loaded, and does nothing else. No
 * config values or fields are involved, so disabling has nothing to undo.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class AdvancedHologramsIntegration extends AbstractIntegration {

    public static final String ID = "advancedhologram";

    public AdvancedHologramsIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "AdvancedHologram";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        Plugin p = plugin.getServer().getPluginManager().getPlugin("AdvancedHologram");
        // The lookup uses the singular name "AdvancedHologram", matching pluginName(), so a plugin
        // registered under any other name fails this check.
        if (p == null) throw new Exception("AdvancedHologram not found");
    }

    @Override
    protected void onDisable() throws Exception {
        // No-op
    }
}
