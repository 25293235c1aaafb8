/*
 * Requires a loaded CombatLogX plugin, keeps a handle to it, and exposes one protection flag read
 * from config at enable time.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class CombatLogXIntegration extends AbstractIntegration {

    public static final String ID = "combatlogx";

    private Object combatLogXInstance;
    private volatile boolean protectCombatFlaggedEntities = true;

    public CombatLogXIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "CombatLogX";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        protectCombatFlaggedEntities = getConfig().getBoolean("protect_combat_flagged_entities", true);

        Plugin clxPlugin = plugin.getServer().getPluginManager().getPlugin("CombatLogX");
        if (clxPlugin == null) throw new Exception("CombatLogX plugin not found");

        try {
            // A static getInstance on the named API interface is tried first; if the class or
            // method is missing or the call throws, the Bukkit Plugin object is stored instead, so
            // the field is non-null after a successful enable.
            combatLogXInstance = Class.forName("com.SirBlobman.combatlogx.api.ICombatLogX")
                .getMethod("getInstance").invoke(null);
        } catch (Throwable t) {
            combatLogXInstance = clxPlugin;
        }
    }

    @Override
    protected void onDisable() throws Exception {
        // Cleared so that a later onEnable resolves the handle again.
        combatLogXInstance = null;
    }

    public boolean isProtectCombatFlaggedEntities() {
        return protectCombatFlaggedEntities;
    }

}
