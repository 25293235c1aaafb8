/*
 * Loads a combat-entity protection flag from this integration's config, then requires a plugin
 * named PvPTime and throws if it is missing. The flag is exposed through protectCombatEntities().
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class PvPTimeIntegration extends AbstractIntegration {

    public static final String ID = "pvptime";
    /**
     * Volatile so that readers on other threads see the latest value written by onEnable. It is
     * false before the first enable.
     */
    private volatile boolean protectCombatEntities;

    public PvPTimeIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "PvPTime"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // Set before the lookup, so the configured value (default true) is stored even when the
        // plugin check fails.
        protectCombatEntities = getConfig().getBoolean("protect_combat_entities", true);
        Plugin target = plugin.getServer().getPluginManager().getPlugin("PvPTime");
        if (target == null) throw new Exception("PvPTime plugin not found");
    }

    @Override protected void onDisable() throws Exception {}

    public boolean protectCombatEntities() { return protectCombatEntities; }
}
