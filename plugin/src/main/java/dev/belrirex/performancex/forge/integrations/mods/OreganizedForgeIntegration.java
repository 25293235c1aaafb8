/*
 * Verifies the mod by loading its main class, then reads two settings: the loaded flag and whether
 * ore tile entities are protected. Neither flag is written if the class is missing, since the load
 * throws first. disable returns both to false after the superclass disable.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class OreganizedForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "oreganized";

    private final ForgeConfig config;
    private boolean loaded = false;
    private boolean protectOreTileEntities = false;

    public OreganizedForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "oreganized";
    }

    @Override
    public void tryEnable() throws Throwable {
        // A null section switches both reads to full keys under integrations.oreganized. in the
        // root config; each defaults to true when unset.
        ForgeConfig section = integrationConfig();
        Class.forName("com.schauweg.oreganized.Oreganized");
        this.loaded = section != null
                ? section.getBoolean("enabled", true)
                : config.getBoolean("integrations.oreganized.enabled", true);
        this.protectOreTileEntities = section != null
                ? section.getBoolean("protect_ore_tile_entities", true)
                : config.getBoolean("integrations.oreganized.protect_ore_tile_entities", true);

    }

    @Override
    public void disable() {
        super.disable();
        this.loaded = false;
        this.protectOreTileEntities = false;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    public boolean protectOreTileEntities() {
        return protectOreTileEntities;
    }

}
