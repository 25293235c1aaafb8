/*
 * Checks when enabled that a plugin registered as "MagicPowers" is loaded, and holds no state
 * while enabled.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class MagicPowersIntegration extends AbstractIntegration {

    public static final String ID = "magicpowers";

    public MagicPowersIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "MagicPowers"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // The Bukkit plugin manager returns null when no plugin by this exact name is loaded, so
        // onEnable throws and enabling does not complete.
        Plugin dependency = plugin.getServer().getPluginManager().getPlugin("MagicPowers");
        if (dependency == null) throw new Exception("MagicPowers not found");
    }

    @Override protected void onDisable() throws Exception {
    }
}
