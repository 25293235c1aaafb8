/*
 * Enables only when a plugin named "EpicPets" is registered with the server's plugin manager;
 * otherwise onEnable throws, and disabling has nothing to release.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class EpicPetsIntegration extends AbstractIntegration {
    public static final String ID = "epicpets";
    public EpicPetsIntegration(PerformanceXPlugin plugin) { super(plugin); }
    @Override public String pluginName() { return "EpicPets"; }
    @Override public String id() { return ID; }
    @Override protected void onEnable() throws Exception {
        Plugin p = plugin.getServer().getPluginManager().getPlugin("EpicPets");
        // A null lookup means the plugin is not loaded, so enabling aborts with an exception.
        if (p == null) throw new Exception("EpicPets not found");
    }
    @Override protected void onDisable() throws Exception {}
}
