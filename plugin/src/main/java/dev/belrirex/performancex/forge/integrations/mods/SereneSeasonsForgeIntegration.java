/*
 * Maps the current in-game season to a random-tick multiplier, with every call going through
 * reflection. tryEnable first loads four per-season multipliers and then looks up a public season
 * method on the mod's helper class. getRandomTickMultiplier invokes that method with a world,
 * reads the season's name, and returns the matching multiplier. When the method was not found,
 * after disable, or on any failure, it returns 1.0. The multipliers are kept after disable, but
 * have no effect once the method reference is cleared.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

import java.lang.reflect.Method;

/**
 * Integration for Serene Seasons.
 */
public final class SereneSeasonsForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "serenesseasons";
    private final ForgeConfig config;

    /**
     * Reflected method that takes a world. It is invoked with a null receiver, so it must be
     * static. It is null until found and again after disable.
     */
    private Method getSeasonMethod;
    private Object seasonHelper;
    /**
     * Read once in tryEnable. Each is returned as-is when its season matches.
     */
    private double springTickMultiplier;
    private double summerTickMultiplier;
    private double autumnTickMultiplier;
    private double winterTickMultiplier;

    public SereneSeasonsForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() { return ID; }

    @Override
    public String modId() {
        return "sereneseasons";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        // Without a per-integration section, the fixed defaults apply (1.0, 1.2, 0.9, 0.5) and the
        // root config is not consulted.
        this.springTickMultiplier = ic != null ? ic.getDouble("spring_tick_multiplier", 1.0) : 1.0;
        this.summerTickMultiplier = ic != null ? ic.getDouble("summer_tick_multiplier", 1.2) : 1.2;
        this.autumnTickMultiplier = ic != null ? ic.getDouble("autumn_tick_multiplier", 0.9) : 0.9;
        this.winterTickMultiplier = ic != null ? ic.getDouble("winter_tick_multiplier", 0.5) : 0.5;

        // Throws if the mod is missing. The multipliers are already set by then, but
        // getSeasonMethod stays null.
        Class<?> helperCls = Class.forName("sereneseasons.season.SeasonHelper");
        // Takes the first public method with either name. getMethods returns methods in no
        // particular order, so if both names exist, which one is chosen is not fixed.
        for (Method m : helperCls.getMethods()) {
            if (m.getName().equals("getSeasonData") || m.getName().equals("getSeasonState")) {
                this.getSeasonMethod = m;
                break;
            }
        }
    }

    @Override
    public void disable() {
        super.disable();
        getSeasonMethod = null;
        seasonHelper = null;
    }

    /**
     * Accepts the world as a plain Object, so this class compiles without the mod's types.
     */
    public double getRandomTickMultiplier(Object world) {
        if (getSeasonMethod == null || world == null) return 1.0;
        try {
            // A world of the wrong type throws here, and the catch below turns that into 1.0.
            Object seasonData = getSeasonMethod.invoke(null, world);
            if (seasonData == null) return 1.0;
            // Calls getSeason() on the returned data and upper-cases its string form, so "Summer"
            // and "SUMMER" both match.
            String seasonName = seasonData.getClass().getMethod("getSeason").invoke(seasonData).toString().toUpperCase();
            if (seasonName.contains("SPRING")) return springTickMultiplier;
            if (seasonName.contains("SUMMER")) return summerTickMultiplier;
            // For example, a season named "AUTUMN" or "FALL" returns the autumn multiplier, 0.9 by
            // default.
            if (seasonName.contains("AUTUMN") || seasonName.contains("FALL")) return autumnTickMultiplier;
            if (seasonName.contains("WINTER")) return winterTickMultiplier;
        } catch (Throwable ignored) {}
        // Reached for an unrecognised season name or after any reflective failure.
        return 1.0;
    }

    public double springTickMultiplier() { return springTickMultiplier; }
    public double summerTickMultiplier() { return summerTickMultiplier; }
    public double autumnTickMultiplier() { return autumnTickMultiplier; }
    public double winterTickMultiplier() { return winterTickMultiplier; }
}
