/*
 * Confirms the AdvancedMobs plugin is loaded and stores a reflectively obtained handle to it, or
 * the Bukkit plugin object when reflection fails. The only setting, whether to protect that
 * plugin's mob entities, is read from config and exposed by one getter.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class AdvancedMobsIntegration extends AbstractIntegration {

    public static final String ID = "advancedmobs";

    private Object advancedMobsInstance;
    private volatile boolean protectAdvancedMobEntities = true;

    public AdvancedMobsIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() { return "AdvancedMobs"; }

    @Override
    public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // Read before the presence check, so the value is stored even if onEnable then throws.
        protectAdvancedMobEntities = getConfig().getBoolean("protect_advanced_mob_entities", true);

        Plugin amPlugin = plugin.getServer().getPluginManager().getPlugin("AdvancedMobs");
        if (amPlugin == null) {
            throw new Exception("AdvancedMobs plugin not found");
        }

        // Any failure here, whether the class is absent, getInstance is missing or the call itself
        // throws, is caught and leads to the fallback.
        try {
            advancedMobsInstance = Class.forName("com.advancedmobs.AdvancedMobs")
                    .getMethod("getInstance")
                    .invoke(null);
        } catch (Throwable ignored) {
            advancedMobsInstance = amPlugin;
        }

        plugin.getLogger().info("[PerformanceX] AdvancedMobsIntegration enabled.");
    }

    @Override
    protected void onDisable() throws Exception {
        advancedMobsInstance = null;
        plugin.getLogger().info("[PerformanceX] AdvancedMobsIntegration disabled.");
    }

    public boolean isProtectAdvancedMobEntities() { return protectAdvancedMobEntities; }
}
