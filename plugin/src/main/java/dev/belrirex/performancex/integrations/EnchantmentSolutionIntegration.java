/*
 * Enables only while a plugin registered as EnchantmentSolution is loaded; no config is read and
 * no state is kept, so onDisable is empty.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class EnchantmentSolutionIntegration extends AbstractIntegration {
    public static final String ID = "enchantmentsolution";

    public EnchantmentSolutionIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "EnchantmentSolution";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // The plugin is matched by its exact registered name; a null result fails enabling with an
        // exception.
        Plugin p = plugin.getServer().getPluginManager().getPlugin("EnchantmentSolution");
        if (p == null) {
            throw new Exception("EnchantmentSolution not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
