/*
 * Tracks two flags for one mod. tryEnable probes for a class, then reads an enabled flag and a
 * recalculation-coordination flag from the per-integration config, or from global
 * "integrations.attributefix." keys when that config is null. isLoaded and
 * coordinateAttributeRecalc expose the flags, and disable sets both back to false.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class AttributeFixForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "attributefix";

    private final ForgeConfig config;
    private boolean loaded = false;
    // Whether attribute recalculation is coordinated
    private boolean coordinateAttributeRecalc = false;

    public AttributeFixForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override public String id() { return ID; }
    @Override public String modId() { return "attributefix"; }

    /**
     * Both flags are read after the class probe. Coordination defaults to true once read,
     * although the field starts false.
     */
    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig icfg = integrationConfig();
        // If this class cannot be loaded, tryEnable throws here and neither flag below is
        // assigned.
        Class.forName("com.github.oshi.oshi_core.SystemInfo");
        loaded = icfg != null ? icfg.getBoolean("enabled", true) : config.getBoolean("integrations.attributefix.enabled", true);
        // Falls back to true when no value is configured, so a successful enable turns
        // coordination on by default.
        coordinateAttributeRecalc = icfg != null ? icfg.getBoolean("coordinate_attribute_recalc", true) : config.getBoolean("integrations.attributefix.coordinate_attribute_recalc", true);
    }

    @Override public void disable() {
        super.disable();
        loaded = false;
        coordinateAttributeRecalc = false;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }
    public boolean coordinateAttributeRecalc() {
        return coordinateAttributeRecalc;
    }
}
