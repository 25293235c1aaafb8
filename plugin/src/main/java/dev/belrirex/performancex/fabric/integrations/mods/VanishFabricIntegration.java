/*
 * Reads a skip_vanished_player_entities flag from this integration's config section, then checks
 * that the target mod's main class loads; skipVanishedPlayerEntities() returns the flag.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

/**
 * Vanish Fabric — Invisibility API.
 */
public final class VanishFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "vanish";

    /**
     * Starts true, so the getter reports true even before tryEnable runs; volatile for visibility
     * across threads.
     */
    private volatile boolean skipVanishedPlayerEntities = true;

    public VanishFabricIntegration(FabricConfig config) { super(config); }

    @Override public String id() { return ID; }

    @Override
    public void tryEnable() throws Throwable {
        FabricConfig cfg = integrationConfig();
        // Null section or a missing key both give true.
        this.skipVanishedPlayerEntities = cfg == null
            || cfg.getBoolean("skip_vanished_player_entities", true);
        // The flag is already set here, so it keeps its value even when this throws.
        Class.forName("me.drex.vanish.Vanish");
    }

    public boolean skipVanishedPlayerEntities() { return skipVanishedPlayerEntities; }
}
