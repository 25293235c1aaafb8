/*
 * Checks on enable that BentoBox is loaded. It offers isOnIsland, which resolves BentoBox's
 * singleton, its islands manager and getIslandAt by reflection on every call instead of caching
 * them.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.Location;
import org.bukkit.plugin.Plugin;

public final class BentoBoxIntegration extends AbstractIntegration {

    public static final String ID = "bentobox";

    public BentoBoxIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "BentoBox"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        Plugin p = plugin.getServer().getPluginManager().getPlugin("BentoBox");
        if (p == null) throw new Exception("BentoBox not found");
    }

    @Override
    protected void onDisable() throws Exception {}

    /**
     * Reflectively checks whether {@code loc} is inside a BentoBox island region.
     * Returns false when BentoBox is not loaded or the API does not expose the method.
     */
    public boolean isOnIsland(Location loc) {
        try {
            // Nothing is cached, so the class and methods are looked up again on each call. A
            // missing class or method lands in the catch and returns false.
            Object api = Class.forName("world.bentobox.bentobox.BentoBox").getMethod("getInstance").invoke(null);
            // A null location is checked only after the singleton lookup, so it still costs one
            // reflective call before answering false.
            if (api == null || loc == null) return false;
            Object islandsManager = api.getClass().getMethod("getIslands").invoke(api);
            Object island = islandsManager.getClass().getMethod("getIslandAt", Location.class)
                    .invoke(islandsManager, loc);
            // Any non-null object returned by getIslandAt counts as being on an island.
            return island != null;
        } catch (Throwable t) {
            return false;
        }
    }
}
