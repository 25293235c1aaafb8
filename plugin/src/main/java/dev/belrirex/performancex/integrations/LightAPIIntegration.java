/*
 * Locates a LightAPI class by reflection and loads two light-update throttling settings from
 * config. onEnable validates the TPS threshold, reads the per-tick cap, then resolves the API
 * class under either of two package names along with an optional static getInstance method.
 * onDisable drops the resolved references, and getters expose the class and the settings.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;

public final class LightAPIIntegration extends AbstractIntegration {

    public static final String ID = "lightapi";

    private Class<?> lightApiClass;
    private Method getInstance;

    private volatile double throttleLightUpdatesBelowTps = 15.0;
    private volatile int maxLightUpdatesPerTick = 10;

    public LightAPIIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "LightAPI";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        ConfigValidator validator = new ConfigValidator(plugin.getLogger(), ID);
        // The configured value goes through ConfigValidator.positiveDouble, with 15.0 as the
        // fallback it may substitute.
        throttleLightUpdatesBelowTps = validator.positiveDouble("throttle_light_updates_below_tps",
                getConfig().getDouble("throttle_light_updates_below_tps", 15.0), 15.0);
        // Unlike the TPS threshold, the per-tick cap is read without validation, so zero or
        // negative values are stored as given.
        maxLightUpdatesPerTick = getConfig().getInt("max_light_updates_per_tick", 10);

        lightApiClass = loadLightApiClass();
        try {
            // A class with no public no-arg getInstance is still accepted, and the handle is
            // simply left null.
            getInstance = lightApiClass.getMethod("getInstance");
        } catch (NoSuchMethodException ignored) {
            getInstance = null;
        }
        // Logs which of the two candidate classes was found.
        debug("Resolved LightAPI class: " + lightApiClass.getName());
    }

    @Override
    protected void onDisable() throws Exception {
        lightApiClass = null;
        getInstance = null;
    }

    /**
     * Tries the bukkit-package class first and then the other. If neither exists, the second
     * ClassNotFoundException propagates and onEnable fails.
     */
    private Class<?> loadLightApiClass() throws ClassNotFoundException {
        try {
            return Class.forName("ru.beykerykt.minecraft.lightapi.bukkit.BukkitLightAPI");
        } catch (ClassNotFoundException ignored) {
            // Fall back to the alternative LightAPI package
            return Class.forName("ru.beykerykt.lightapi.LightAPI");
        }
    }

    public Class<?> getLightApiClass() {
        return lightApiClass;
    }

    public double getThrottleLightUpdatesBelowTps() {
        return throttleLightUpdatesBelowTps;
    }

    public int getMaxLightUpdatesPerTick() {
        return maxLightUpdatesPerTick;
    }
}
