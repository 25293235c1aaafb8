/*
 * Reads the skip_mob_clear flag, checks that FactionsUUID is loaded, and reports whether a
 * location lies in claimed faction land. isInTerritory uses the factions classes only by
 * reflection: it gets the board singleton, wraps the location in an FLocation, asks the board for
 * the faction there, and treats wilderness as unclaimed.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.Location;
import org.bukkit.plugin.Plugin;

public final class FactionsUUIDIntegration extends AbstractIntegration {

    public static final String ID = "factionsuuid";
    /**
     * Starts true and is overwritten from config on each onEnable, before the plugin check that
     * may throw.
     */
    private boolean skipMobClear = true;

    public FactionsUUIDIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() { return "FactionsUUID"; }

    @Override
    public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        skipMobClear = getConfig().getBoolean("skip_mob_clear", true);
        Plugin target = plugin.getServer().getPluginManager().getPlugin("FactionsUUID");
        if (target == null) throw new Exception("FactionsUUID not found");
    }

    @Override
    protected void onDisable() throws Exception {}

    public boolean skipMobClear() { return skipMobClear; }

    /** Returns true if the location is in any territory (not wilderness). */
    public boolean isInTerritory(Location loc) {
        try {
            Class<?> boardClass = Class.forName("com.massivecraft.factions.Board");
            Object board = boardClass.getMethod("getInstance").invoke(null);
            Object floc = Class.forName("com.massivecraft.factions.FLocation")
                .getConstructor(Location.class).newInstance(loc);
            Object faction = boardClass.getMethod("getFactionAt", floc.getClass()).invoke(board, floc);
            if (faction == null) return false;
            Boolean isWild = (Boolean) faction.getClass().getMethod("isWilderness").invoke(faction);
            // For example, a wilderness faction makes isWilderness return true, so this returns
            // false, while a claimed faction returns true. A null Boolean would throw on unboxing
            // and be caught below, giving false.
            return !isWild;
        } catch (Throwable t) {
            return false;
        }
    }
}
