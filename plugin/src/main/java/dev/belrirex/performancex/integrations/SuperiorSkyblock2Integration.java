/*
 * Confirms at enable that the SuperiorSkyblock2 plugin is loaded. It also offers isOnIsland, which
 * asks that plugin's grid whether an island covers a location. No reflective handle is kept
 * between calls.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.Location;
import org.bukkit.plugin.Plugin;

public final class SuperiorSkyblock2Integration extends AbstractIntegration {

    public static final String ID = "superiorskyblock2";

    public SuperiorSkyblock2Integration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "SuperiorSkyblock2"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        Plugin p = this.plugin.getServer().getPluginManager().getPlugin(pluginName());
        if (p == null) throw new Exception(pluginName() + " not found");
    }

    @Override
    protected void onDisable() throws Exception { }

    public boolean isOnIsland(Location loc) {
        try {
            // Each call resolves the API class, the instance, the grid and getIslandAt again. A
            // missing class or method, or a null grid, ends in the catch and reports false.
            Object api = Class.forName("com.bgsoftware.superiorskyblock.api.SuperiorSkyblockAPI")
                    .getMethod("getSuperiorSkyblock").invoke(null);
            // loc is checked only after the API instance has been fetched, so a null location
            // still costs the reflective lookup.
            if (api == null || loc == null) return false;
            Object gridManager = api.getClass().getMethod("getGrid").invoke(api);
            Object island = gridManager.getClass().getMethod("getIslandAt", Location.class).invoke(gridManager, loc);
            return island != null;
        } catch (Throwable t) {
            return false;
        }
    }
}
