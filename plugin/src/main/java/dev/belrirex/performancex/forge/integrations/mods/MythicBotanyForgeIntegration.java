package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

/**
 * Forge integration with Mythic Botany.
 */
public final class MythicBotanyForgeIntegration extends AbstractForgeIntegration {

    public static final String ID     = "mythicbotany";

    private final ForgeConfig config;

    private boolean loaded = false;

    /** Whether Botania-specific TileEntities are excluded. */
    private boolean excludeBoTileEntities = false;

    public MythicBotanyForgeIntegration(ForgeConfig config) { this.config = config; }

    @Override public String id()    { return ID; }
    @Override public String modId() { return ID; }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig cfg = integrationConfig();

        // Verify Mythic Botany main class exists
        Class.forName("de.mineformers.mythicbotany.MythicBotany");
        // Assigned after the class lookup, so a failed lookup leaves loaded false. The configured
        // value defaults to true.
        this.loaded = cfg != null
                ? cfg.getBoolean("enabled", true)
                : config.getBoolean("integrations.mythicbotany.enabled", true);

        // The config key is exclude_botania_tile_entities and defaults to true, although the field
        // starts as false before tryEnable.
        this.excludeBoTileEntities = cfg != null
                ? cfg.getBoolean("exclude_botania_tile_entities", true)
                : config.getBoolean("integrations.mythicbotany.exclude_botania_tile_entities", true);
    }

    @Override
    public void disable() {
        super.disable();
        // Both flags drop to false on disable, and both accessors report false until the next
        // tryEnable.
        this.loaded = false;
        this.excludeBoTileEntities = false;
    }

    @Override
    public boolean isLoaded() { return loaded; }

    public boolean excludeBoTileEntities() { return excludeBoTileEntities; }
}
