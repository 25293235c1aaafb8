/*
 * Ties the integration framework to the ArmorMechanics plugin. It reports its name and id, and
 * enabling only checks that a plugin named ArmorMechanics is loaded. It holds no state.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class ArmorMechanicsIntegration extends AbstractIntegration {

    public static final String ID = "armormechanics";

    public ArmorMechanicsIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "ArmorMechanics";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // A null lookup means ArmorMechanics is not loaded, so enabling ends with an exception.
        final Plugin am = plugin.getServer().getPluginManager().getPlugin("ArmorMechanics");
        if (am == null) throw new Exception("ArmorMechanics not found");
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
