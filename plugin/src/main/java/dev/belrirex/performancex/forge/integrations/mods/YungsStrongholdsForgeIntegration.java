/*
 * Integrates Yung's Strongholds: tryEnable reads whether bosses are always protected and a
 * stronghold protection radius, then checks that the mod's main class loads. Callers read those
 * settings through the accessors and use isStrongholdMob to test whether an entity's class lives
 * in a package containing yungsstrongholds.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

import net.minecraft.world.entity.Entity;

/**
 * Yung's Strongholds Forge ModIntegration.
 */
public final class YungsStrongholdsForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "yungsstrongholds";
    private final ForgeConfig config;
    /**
     * Defaults to true, and the config read in tryEnable uses the same default.
     */
    private boolean bossAlwaysProtected = true;
    /**
     * Defaults to 64, which stays in place when neither config source sets the key.
     */
    private int strongholdProtectionRadius = 64;

    public YungsStrongholdsForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "yungsstrongholds";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        // Reads boss_always_protected from the section or
        // integrations.yungsstrongholds.boss_always_protected from the root config.
        bossAlwaysProtected = ic != null
                ? ic.getBoolean("boss_always_protected", true)
                : config.getBoolean("integrations.yungsstrongholds.boss_always_protected", true);
        strongholdProtectionRadius = ic != null
                ? ic.getInt("stronghold_protection_radius", 64)
                : config.getInt("integrations.yungsstrongholds.stronghold_protection_radius", 64);
    // Runs last, so both settings are updated even if this lookup throws.
    Class.forName("com.yungnickyoung.minecraft.yungsstrongholds.YungsStrongholds");
    }

    @Override
    public void disable() {
        super.disable();
    }

    public boolean bossAlwaysProtected() {
        return bossAlwaysProtected;
    }

    public int getStrongholdProtectionRadius() {
        return strongholdProtectionRadius;
    }

    /**
     * Null input returns false without touching reflection.
     */
    public boolean isStrongholdMob(Entity entity) {
        if (entity == null) return false;
        try {
            // A class in com.yungnickyoung.minecraft.yungsstrongholds.entity matches; a class in
            // net.minecraft.world.entity does not, and any exception returns false.
            return entity.getClass().getPackageName().contains("yungsstrongholds");
        } catch (Throwable ignored) {
            return false;
        }
    }
}
