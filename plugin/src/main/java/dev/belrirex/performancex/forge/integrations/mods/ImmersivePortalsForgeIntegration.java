/*
 * Detects Immersive Portals and exposes two switches: whether the integration is on and whether
 * portal entities are protected. tryEnable requires the mod's core class and then sets both flags
 * from configuration. isLoaded and protectPortalEntities report the flags, and disable sets both
 * to false.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class ImmersivePortalsForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "immersive_portals";

    private final ForgeConfig config;
    /**
     * False until tryEnable gets past the class check.
     */
    private boolean loaded = false;
    /**
     * Starts true, and a failed class probe leaves it true, because the assignment in tryEnable
     * comes after the probe.
     */
    private boolean protectPortalEntities = true;

    public ImmersivePortalsForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "immersive_portals";
    }

    @Override
    public void tryEnable() throws Throwable {
        var cfg = integrationConfig();
        Class.forName("qouteall.imm_ptl.core.IPGlobal");
        // Both flags come from the section first, else from the integrations.immersive_portals
        // keys, and default to true. Both are set after the class check.
        loaded = cfg != null ? cfg.getBoolean("enabled", true) : config.getBoolean("integrations.immersive_portals.enabled", true);
        protectPortalEntities = cfg != null
            ? cfg.getBoolean("protect_portal_entities", true)
            : config.getBoolean("integrations.immersive_portals.protect_portal_entities", true);
    }

    @Override
    public void disable() {
        super.disable();
        loaded = false;
        // Also cleared, so protectPortalEntities returns false after disable until the next
        // successful tryEnable.
        protectPortalEntities = false;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    public boolean protectPortalEntities() {
        return protectPortalEntities;
    }
}
