/*
 * Reports whether BigDoors is animating any door, using reflection, and holds settings for
 * protecting entities near those animations. onEnable reads the settings, then finds the plugin,
 * its getCommander method and an accessor for animating doors on the commander's class, throwing
 * if any of these is missing. isAnimating calls getCommander again on each query, calls the cached
 * accessor on the result and judges what comes back by emptiness or size. onDisable clears the
 * cached plugin and methods, after which isAnimating returns false.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Map;

import org.bukkit.plugin.Plugin;

public final class BigDoorsIntegration extends AbstractIntegration {
    public static final String ID = "bigdoors";

    private Object bigDoorsPlugin;
    /**
     * Cached Method objects; getAnimatingDoors holds whichever of the two accessor names was found
     * on the commander's class.
     */
    private Method getCommander;
    private Method getAnimatingDoors;
    private boolean animationEntityProtection = true;
    private int animationProtectionRadius = 16;

    public BigDoorsIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "BigDoors";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        ConfigValidator validator =
            new ConfigValidator(plugin.getLogger(), "bigdoors");

        animationEntityProtection = getConfig().getBoolean("animation_entity_protection", true);
        // The configured radius passes through positiveInt with 16 as the fallback; this class
        // only stores and returns it.
        animationProtectionRadius = validator.positiveInt("animation_protection_radius",
            getConfig().getInt("animation_protection_radius", 16), 16);

        Plugin bdPlugin = plugin.getServer().getPluginManager().getPlugin("BigDoors");
        if (bdPlugin == null) {
            throw new Exception("BigDoors plugin not found");
        }
        bigDoorsPlugin = bdPlugin;

        Class<?> bdCls = bdPlugin.getClass();
        try {
            getCommander = bdCls.getMethod("getCommander");
        } catch (NoSuchMethodException e) {
            throw new Exception("BigDoors: could not find getCommander() method", e);
        }

        // Invoked once here to get the commander's runtime class, since the door accessor is
        // looked up on that class; a null commander makes the enable throw.
        Object commander = getCommander.invoke(bigDoorsPlugin);
        if (commander == null) {
            throw new Exception("BigDoors: getCommander() returned null");
        }

        // Older versions name the accessor getOpeningDoors
        try {
            getAnimatingDoors = commander.getClass().getMethod("getAnimatingDoors");
        } catch (NoSuchMethodException e) {
            try {
                getAnimatingDoors = commander.getClass().getMethod("getOpeningDoors");
            } catch (NoSuchMethodException e2) {
                throw new Exception("BigDoors: could not find getAnimatingDoors/getOpeningDoors method", e2);
            }
        }
    }

    @Override
    protected void onDisable() throws Exception {
        bigDoorsPlugin = null;
        getCommander = null;
        getAnimatingDoors = null;
    }

    public boolean isAnimating() {
        if (bigDoorsPlugin == null || getCommander == null || getAnimatingDoors == null) {
            return false;
        }

        try {
            // The commander is fetched fresh on each call; if it is of a different class than at
            // enable time, invoking the cached accessor throws and the catch returns false.
            Object commander = getCommander.invoke(bigDoorsPlugin);
            if (commander == null) {
                return false;
            }
            Object doors = getAnimatingDoors.invoke(commander);
            if (doors == null) {
                return false;
            }
            // Example: an empty list gives false, and a map with two entries gives true.
            if (doors instanceof Collection) {
                return !((Collection<?>) doors).isEmpty();
            }
            if (doors instanceof Map) {
                return !((Map<?, ?>) doors).isEmpty();
            }
            // Other results have size() looked up on the runtime class on each call, so any
            // collection-like result works. Zero, a non-Number or any exception means not animating.
            Method sizeMethod = doors.getClass().getMethod("size");
            Object size = sizeMethod.invoke(doors);
            return size instanceof Number && ((Number) size).intValue() > 0;
        } catch (Throwable ignored) {
        }
        return false;
    }

    public boolean animationEntityProtection() {
        return animationEntityProtection;
    }

    public int animationProtectionRadius() {
        return animationProtectionRadius;
    }
}
