/*
 * Checks that one mod is present, then reads an enabled flag and a switch for protecting plane
 * entities. Both are set in tryEnable after the class probe. disable sets both to false, and
 * accessors expose them.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

/**
 * Integration for Simple Planes support.
 */
public final class SimplePlanesForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "simpleplanes";
    private final ForgeConfig config;

    private boolean loaded = false;
    /**
     * Starts as true, so protectPlaneEntities() returns true before tryEnable runs or when the
     * probe fails. Only disable sets it to false.
     */
    private boolean protectPlaneEntities = true;

    public SimplePlanesForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() { return ID; }

    @Override
    public String modId() {
        return "simpleplanes";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        // Throws if the mod is missing, leaving both fields at their initial values.
        Class.forName("com.cherrydev.simpleplanes.SimplePlanes");
        loaded = ic != null ? ic.getBoolean("enabled", true) : config.getBoolean("integrations.simpleplanes.enabled", true);
        // Section key "protect_plane_entities", else the dotted root path. Both default to true.
        protectPlaneEntities = ic != null
                ? ic.getBoolean("protect_plane_entities", true)
                : config.getBoolean("integrations.simpleplanes.protect_plane_entities", true);
    }

    @Override
    public void disable() {
        super.disable();
        loaded = false;
        protectPlaneEntities = false;
    }

    @Override
    public boolean isLoaded() { return loaded; }

    public boolean protectPlaneEntities() { return protectPlaneEntities; }
}
