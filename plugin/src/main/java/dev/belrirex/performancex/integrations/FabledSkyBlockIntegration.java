/*
 * Reads two config flags that say whether mob and item clearing should skip FabledSkyBlock
 * islands, checks that FabledSkyBlock is loaded, and answers whether a location is on an island.
 * isOnIsland reaches the other plugin only through reflection, so this class names none of its
 * classes at compile time, and it reports false whenever that lookup fails.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.Location;
import org.bukkit.plugin.Plugin;

public final class FabledSkyBlockIntegration extends AbstractIntegration {

    public static final String ID = "fabledskyblock";
    /**
     * Both flags start true and are overwritten from config on each onEnable, even when the plugin
     * check that follows throws.
     */
    private boolean skipMobClearOnIsland = true;
    private boolean skipItemClearOnIsland = true;

    public FabledSkyBlockIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "FabledSkyBlock";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        skipMobClearOnIsland = getConfig().getBoolean("skip_mob_clear_on_island", true);
        skipItemClearOnIsland = getConfig().getBoolean("skip_item_clear_on_island", true);
        Plugin target = plugin.getServer().getPluginManager().getPlugin("FabledSkyBlock");
        if (target == null) throw new Exception("FabledSkyBlock not found");
    }

    @Override
    protected void onDisable() throws Exception {}

    public boolean skipMobClearOnIsland() { return skipMobClearOnIsland; }
    public boolean skipItemClearOnIsland() { return skipItemClearOnIsland; }

    /** Returns true if the location is within an island. */
    public boolean isOnIsland(Location loc) {
        try {
            Class<?> api = Class.forName("com.songoda.skyblock.SkyBlock");
            Object inst = api.getMethod("getInstance").invoke(null);
            Object islandManager = inst.getClass().getMethod("getIslandManager").invoke(inst);
            Object island = islandManager.getClass().getMethod("getIslandAtLocation", Location.class).invoke(islandManager, loc);
            // A null island means the location is outside every island. A missing class or method,
            // or an exception thrown by any of the calls, also yields false through the catch
            // below.
            return island != null;
        } catch (Throwable t) {
            return false;
        }
    }
}
