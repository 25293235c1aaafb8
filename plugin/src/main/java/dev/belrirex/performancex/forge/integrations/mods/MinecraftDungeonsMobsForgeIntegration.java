/*
 * Enables the "mcdungeonsweapons" integration only when its marker class loads, then reads an
 * enabled flag and a flag for protecting dungeon mob entities. Each value comes from the
 * integration's own config section if integrationConfig returns one, else from plugin-wide keys
 * with the "integrations.mcdungeonsweapons." prefix. disable resets both flags to false.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class MinecraftDungeonsMobsForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "mcdungeonsweapons";
    private final ForgeConfig config;
    private boolean loaded = false;
    /**
     * Starts false. It becomes true only if tryEnable gets past the class lookup and the setting
     * is absent or true.
     */
    private boolean protectDungeonMobEntities = false;

    public MinecraftDungeonsMobsForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "mcdungeonsweapons";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig modConfig = integrationConfig();
        // If this throws, both flags keep their earlier values because the reads below never run.
        Class.forName("com.infamous.mcdungeonsweapons.MCDungeonsWeapons");
        loaded = modConfig != null
                ? modConfig.getBoolean("enabled", true)
                : config.getBoolean("integrations.mcdungeonsweapons.enabled", true);
        protectDungeonMobEntities = modConfig != null
                ? modConfig.getBoolean("protect_dungeon_mob_entities", true)
                : config.getBoolean("integrations.mcdungeonsweapons.protect_dungeon_mob_entities", true);
    }

    @Override
    public void disable() {
        super.disable();
        loaded = false;
        protectDungeonMobEntities = false;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    public boolean protectDungeonMobEntities() {
        return protectDungeonMobEntities;
    }
}
