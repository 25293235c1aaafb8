/*
 * Reports whether this integration is loaded and whether construct entities should be protected,
 * based on a class probe and two config flags. Both getters return false until tryEnable succeeds,
 * and again after disable.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class TinkersThingForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "tinkersthing";

    private final ForgeConfig config;
    private boolean loaded = false;
    /**
     * Read independently of loaded, so it can be true even when the enabled flag is false.
     */
    private boolean protectConstructEntities = false;

    public TinkersThingForgeIntegration(ForgeConfig config) { this.config = config; }

    @Override public String id() { return ID; }
    @Override public String modId() { return "tinkersthing"; }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        Class.forName("com.tristankechich.tinkersthing.TinkersThing");
        // Assigned only after Class.forName returns, so a missing class leaves both flags false.
        loaded = ic != null ? ic.getBoolean("enabled", true) : config.getBoolean("integrations.tinkersthing.enabled", true);
        // Both flags are read from the section first and the flat key otherwise, each defaulting
        // to true.
        protectConstructEntities = ic != null ? ic.getBoolean("protect_construct_entities", true) : config.getBoolean("integrations.tinkersthing.protect_construct_entities", true);
    }

    @Override
    public void disable() { super.disable(); loaded = false; protectConstructEntities = false; }

    @Override
    public boolean isLoaded() { return loaded; }
    public boolean protectConstructEntities() { return protectConstructEntities; }
}
