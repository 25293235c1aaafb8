/*
 * Verifies during enable that a plugin named PlayerIPChecker is loaded, and throws an exception
 * when it is not. It stores nothing, so its disable step is empty.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Integration detecting the {@code PlayerIPChecker} plugin.
 */
public final class PlayerIPCheckerIntegration extends AbstractIntegration {
    public static final String ID = "playeripchecker";

    public PlayerIPCheckerIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "PlayerIPChecker"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // The name must match pluginName() exactly, since getPlugin looks plugins up by registered
        // name.
        Plugin target = plugin.getServer().getPluginManager().getPlugin("PlayerIPChecker");
        if (target == null) throw new Exception("PlayerIPChecker not found");
    }

    @Override protected void onDisable() throws Exception {}
}
