/*
 * Connects to the AngelChest plugin through reflection so that callers can ask whether a location
 * lies within a configured radius of any grave. onEnable reads the radius and hologram-exclusion
 * settings, finds the loaded AngelChest plugin, and resolves a method that lists graves and a
 * method that gives a grave's location. isNearGrave lists the graves again on every call and
 * compares squared distances, turning any reflective failure into false instead of an exception.
 * onDisable clears the plugin and method handles, and from then on isNearGrave returns false.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;
import java.util.Collection;

import org.bukkit.Location;
import org.bukkit.plugin.Plugin;

/** Resolves grave APIs reflectively. */
public final class AngelChestIntegration extends AbstractIntegration {

    public static final String ID = "angelchest";

    private Object angelChestPlugin;
    private Method getGraves;
    private Method getGraveLocation;
    /**
     * Starts at 8, which is also the default used when the config key is missing.
     */
    private int graveProtectionRadius = 8;
    private boolean graveHologramExclusion = true;

    public AngelChestIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "AngelChest"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        ConfigValidator cv = new ConfigValidator(plugin.getLogger(), "angelchest");
        graveProtectionRadius = cv.positiveInt("grave_protection_radius",
                getConfig().getInt("grave_protection_radius", 8), 8);
        graveHologramExclusion = getConfig().getBoolean("grave_hologram_exclusion", true);

        Plugin acPlugin = plugin.getServer().getPluginManager().getPlugin("AngelChest");
        if (acPlugin == null) throw new Exception("AngelChest plugin not found");

        angelChestPlugin = acPlugin;
        Class<?> acCls = acPlugin.getClass();
        // getMethod finds only public methods. getGraves is tried first and getAngelChests second;
        // if neither exists, enabling fails and the lookup error is kept as the cause.
        try { getGraves = acCls.getMethod("getGraves"); }
        catch (NoSuchMethodException ignored) {
            try { getGraves = acCls.getMethod("getAngelChests"); }
            catch (NoSuchMethodException e) {
                throw new Exception("AngelChest: could not find getGraves/getAngelChests method", e);
            }
        }

        // Probe the return elements' location method once
        java.util.Collection<?> sample = invokeGraves();
        // The location getter is looked up on the runtime class of a real grave, so it matches the
        // element type actually returned. If neither getLocation nor getSpawnLocation exists, the
        // NoSuchMethodException escapes and enabling fails.
        if (sample != null && !sample.isEmpty()) {
            Object firstGrave = sample.iterator().next();
            try { getGraveLocation = firstGrave.getClass().getMethod("getLocation"); }
            catch (NoSuchMethodException ignored) {
                getGraveLocation = firstGrave.getClass().getMethod("getSpawnLocation");
            }
        } else {
            // With no graves to sample, a fixed class name is tried instead. Failures here are
            // swallowed and getGraveLocation stays null, so isNearGrave returns false until the
            // integration is enabled again.
            try {
                Class<?> graveCls = Class.forName("net.stickyt.angelchest.AngelChest");
                getGraveLocation = graveCls.getMethod("getLocation");
            } catch (ClassNotFoundException | NoSuchMethodException ignored) {}
        }
    }

    @Override
    protected void onDisable() throws Exception {
        angelChestPlugin = null; getGraves = null; getGraveLocation = null;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private java.util.Collection<?> invokeGraves() {
        // Returns null when the integration is disabled or unresolved, when the result is not a
        // Collection, or when the call throws; callers treat null as having no graves.
        if (angelChestPlugin == null || getGraves == null) return null;
        try {
            Object result = getGraves.invoke(angelChestPlugin);
            if (!(result instanceof java.util.Collection<?>)) return null;
            return (java.util.Collection<?>) result;
        } catch (Throwable t) { return null; }
    }

    /** @return true if a grave exists within {@link #graveProtectionRadius()} blocks. */
    public boolean isNearGrave(Location loc) {
        if (loc == null || loc.getWorld() == null) return false;
        if (angelChestPlugin == null) return false;

        java.util.Collection<?> graves = invokeGraves();
        if (graves == null || graves.isEmpty()) return false;

        // Squared distances avoid a square root. With radius 8 the limit is 64: a grave offset by
        // (6, 0, 5) gives 36 + 25 = 61 and counts, while one offset by (6, 0, 6) gives 72 and does
        // not.
        double radiusSq = (double) graveProtectionRadius * graveProtectionRadius;
        for (Object grave : graves) {
            try {
                // Without a location method no grave can be checked, so the loop exits and the
                // method returns false.
                if (getGraveLocation == null) break;
                Object rawLoc = getGraveLocation.invoke(grave);
                if (!(rawLoc instanceof Location)) continue;
                Location graveLoc = (Location) rawLoc;
                // Bukkit's distanceSquared throws for locations in different worlds, so the worlds
                // are compared first. A grave with a null world is skipped as well.
                if (!loc.getWorld().equals(graveLoc.getWorld())) continue;
                if (graveLoc.distanceSquared(loc) <= radiusSq) return true;
            } catch (Throwable ignored) {}
        }
        return false;
    }

    public int graveProtectionRadius()      { return graveProtectionRadius; }
    public boolean graveHologramExclusion() { return graveHologramExclusion; }
}
