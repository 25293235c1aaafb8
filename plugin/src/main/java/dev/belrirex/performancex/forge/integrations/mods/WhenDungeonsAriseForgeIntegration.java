/*
 * Reads two dungeon-related settings and recognises entities whose class sits in a package named
 * for the mod. tryEnable first assigns the radius and the mob-protection flag, preferring the
 * per-integration section over dotted keys in the shared config, and then probes for the mod's
 * main class. The getters return whatever was last assigned.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

import net.minecraft.world.entity.Entity;

public final class WhenDungeonsAriseForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "dungeons_arise";

    private final ForgeConfig config;
    private int dungeonProtectionRadius = 64;
    private boolean protectDungeonMobs = true;

    public WhenDungeonsAriseForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() { return ID; }

    @Override
    public String modId() { return ID; }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig intConfig = integrationConfig();
        dungeonProtectionRadius = intConfig != null
                ? intConfig.getInt("dungeon_protection_radius", 64)
                : config.getInt("integrations.dungeons_arise.dungeon_protection_radius", 64);
        protectDungeonMobs = intConfig != null
                ? intConfig.getBoolean("protect_dungeon_mobs", true)
                : config.getBoolean("integrations.dungeons_arise.protect_dungeon_mobs", true);
        // The lookup result is discarded and only whether it throws matters. Because it runs last,
        // the two settings above keep their new values even when the class is missing.
        Class.forName("net.sweenus.dungeons_arise.DungeonsArise");
    }

    @Override
    public void disable() {
        super.disable();
    }

    public int getDungeonProtectionRadius() {
        return dungeonProtectionRadius;
    }

    public boolean protectDungeonMobs() {
        return protectDungeonMobs;
    }

    /**
     * Checks whether the given entity belongs to Dungeons Arise, identified by its class
     * living in a package whose name contains "dungeons_arise".
     */
    public boolean isDungeonMob(Entity entity) {
        if (entity == null) return false;
        try {
            // Example: an entity class in package net.sweenus.dungeons_arise.entity gives true,
            // while one in net.minecraft.world.entity gives false. The check ignores
            // protectDungeonMobs and whether tryEnable ran.
            String className = entity.getClass().getPackageName();
            return className.contains("dungeons_arise");
        } catch (Throwable ignored) {
            return false;
        }
    }
}
