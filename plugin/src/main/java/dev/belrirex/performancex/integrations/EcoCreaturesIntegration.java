/*
 * Stateless integration for EcoCreatures. onEnable only confirms that a plugin named EcoCreatures
 * is loaded and throws an Exception if it is missing; onDisable does nothing.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class EcoCreaturesIntegration extends AbstractIntegration {

    public static final String ID = "ecocreatures";

    public EcoCreaturesIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "EcoCreatures"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // This literal repeats pluginName(), so renaming one means renaming the other.
        Plugin p = plugin.getServer().getPluginManager().getPlugin("EcoCreatures");
        if (p == null) throw new Exception("EcoCreatures not found");
    }

    @Override protected void onDisable() throws Exception {}
}
