/*
 * Reads one flag about connected texture tiles, then confirms the mod's main class loads and logs;
 * the getter exposes the flag and disable resets it to true. The flag comes from the integration
 * section when integrationConfig() returns one, otherwise from a full dotted key under
 * integrations.continuity in the root config.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

import java.util.logging.Logger;

/**
 * Continuity (connected textures) integration: detection and optional config.
 */
public final class ContinuityFabricIntegration extends AbstractFabricIntegration {
    public static final String ID = "continuity";
    private static final Logger LOGGER = Logger.getLogger("PerformanceX");

    private final FabricConfig config;
    private boolean excludeConnectedTextureTiles = true;

    public ContinuityFabricIntegration(FabricConfig config) {
        super(config);
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        FabricConfig ic = integrationConfig();
        if (ic != null) {
            this.excludeConnectedTextureTiles = ic.getBoolean("exclude_connected_texture_tiles", true);
        } else {
            // Root-config fallback used when there is no integration section; its default of true
            // matches the field's initial value.
            this.excludeConnectedTextureTiles = config.getBoolean("integrations.continuity.exclude_connected_texture_tiles", true);
        }

        // Runs after the flag is stored, so a missing class leaves the configured value in place;
        // the log line runs only if this succeeds.
        Class.forName("me.pepperbell.continuity.Continuity");
        LOGGER.info("[PerformanceX] Continuity integration enabled.");
    }

    @Override
    public void disable() {
        super.disable();
        excludeConnectedTextureTiles = true;
    }

    public boolean excludeConnectedTextureTiles() {
        return excludeConnectedTextureTiles;
    }
}
