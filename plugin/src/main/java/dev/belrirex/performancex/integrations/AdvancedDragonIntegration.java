/*
 * Reads the protect_dragon_entities flag (default true), then requires a plugin named
 * AdvancedDragon, throwing from onEnable if none is registered. Callers read the flag through
 * protectDragonEntities(). onDisable releases nothing.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class AdvancedDragonIntegration extends AbstractIntegration {

    public static final String ID = "advanceddragon";

    private volatile boolean protectDragonEntities;

    public AdvancedDragonIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "AdvancedDragon"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // The flag is read before the presence check, so it is already set even when onEnable goes
        // on to throw.
        protectDragonEntities = getConfig().getBoolean("protect_dragon_entities", true);
        Plugin target = plugin.getServer().getPluginManager().getPlugin("AdvancedDragon");
        if (target == null) throw new Exception("AdvancedDragon plugin not found");
    }

    @Override
    protected void onDisable() throws Exception {}

    public boolean protectDragonEntities() { return protectDragonEntities; }
}
