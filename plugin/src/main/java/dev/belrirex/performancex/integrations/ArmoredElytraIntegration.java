/*
 * Ties the integration framework to the ArmoredElytra plugin. It reports its name and id, and
 * enabling only checks that a plugin named ArmoredElytra is loaded. It holds no state.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class ArmoredElytraIntegration extends AbstractIntegration {

    public static final String ID = "armoredelytra";

    public ArmoredElytraIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "ArmoredElytra";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // A null lookup means ArmoredElytra is not loaded, so enabling ends with an exception.
        final Plugin target = plugin.getServer().getPluginManager().getPlugin("ArmoredElytra");
        if (target == null) throw new Exception("ArmoredElytra not found");
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
