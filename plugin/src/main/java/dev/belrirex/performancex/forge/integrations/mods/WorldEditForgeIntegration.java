/*
 * Reports the mod as loaded when its core class resolves and its enabled setting is true.
 * tryEnable does the lookup and then stores the setting, and isLoaded returns it. disable resets
 * it to false after the superclass runs, keeping the config reference for the next tryEnable.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class WorldEditForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "worldedit";

    private final ForgeConfig config;
    /**
     * Written only by tryEnable and disable. Starting false means isLoaded is false before any
     * enable attempt.
     */
    private boolean loaded = false;

    public WorldEditForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() { return ID; }

    @Override
    public String modId() { return ID; }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig intConfig = integrationConfig();
        Class.forName("com.sk89q.worldedit.WorldEdit");
        // The per-integration section takes the place of integrations.worldedit.enabled when
        // present. The value is assigned after the class lookup.
        loaded = intConfig != null
                ? intConfig.getBoolean("enabled", true)
                : config.getBoolean("integrations.worldedit.enabled", true);
    }

    @Override
    public void disable() {
        super.disable();
        loaded = false;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }
}
