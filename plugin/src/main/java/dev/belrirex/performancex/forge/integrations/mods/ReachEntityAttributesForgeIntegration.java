/*
 * Marks the integration loaded only when the mod's main class loads and its enabled setting is
 * true; isLoaded reports that flag and disable resets it. The setting comes from the integration
 * section if integrationConfig returns one, otherwise from
 * integrations.reach-entity-attributes.enabled, and defaults to true in both cases.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class ReachEntityAttributesForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "reach-entity-attributes";
    private final ForgeConfig config;
    private boolean loaded = false;

    public ReachEntityAttributesForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        // Throws when the mod class is missing, before loaded is set.
        Class.forName("dev.reach.ReachEntityAttributes");
        loaded = ic != null
                ? ic.getBoolean("enabled", true)
                : config.getBoolean("integrations.reach-entity-attributes.enabled", true);
    }

    @Override
    public void disable() {
        super.disable();
        // Reset after the base disable so that any later isLoaded call sees false.
        loaded = false;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }
}
