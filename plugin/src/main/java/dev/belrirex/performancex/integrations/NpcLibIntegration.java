/*
 * Registers NPCLib as an integration that exposes one setting, exclude_npc_entities. Enabling
 * reads the setting and then requires a loaded plugin named "NPCLib"; disabling does nothing.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class NpcLibIntegration extends AbstractIntegration {
    public static final String ID = "npclib";

    /**
     * Volatile so that a read on another thread sees the value written by onEnable.
     */
    private volatile boolean excludeNpcEntities;

    public NpcLibIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "NPCLib"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // This is read before the plugin check, so it holds the configured value even when
        // onEnable then throws.
        this.excludeNpcEntities = getConfig().getBoolean("exclude_npc_entities", true);

        Plugin target = plugin.getServer().getPluginManager().getPlugin("NPCLib");
        if (target == null) {
            throw new Exception("NPCLib plugin not found");
        }
    }

    @Override
    protected void onDisable() throws Exception { }

    public boolean excludeNpcEntities() { return excludeNpcEntities; }
}
