/*
 * Registers OldCombatMechanics as an integration that exposes the protect_combat_hit_entities
 * setting. Enabling reads that setting from the config, defaulting to true, and then requires a
 * loaded plugin named "OldCombatMechanics". Disabling does nothing.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * OldCombatMechanics integration - exposes the setting for protecting
 * combat-hit entities.
 */
public final class OldCombatMechanicsIntegration extends AbstractIntegration {

    public static final String ID = "oldcombatmechanics";

    /**
     * Volatile so that a read on another thread sees the value written by onEnable.
     */
    private volatile boolean protectCombatHitEntities;

    public OldCombatMechanicsIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "OldCombatMechanics"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // This is assigned before the plugin check, so it keeps the configured value even when
        // onEnable throws for a missing plugin.
        this.protectCombatHitEntities = getConfig().getBoolean("protect_combat_hit_entities", true);

        Plugin target = plugin.getServer().getPluginManager().getPlugin("OldCombatMechanics");
        if (target == null) {
            throw new Exception("OldCombatMechanics plugin not found");
        }
    }

    @Override
    protected void onDisable() throws Exception { }

    public boolean protectCombatHitEntities() { return protectCombatHitEntities; }
}
