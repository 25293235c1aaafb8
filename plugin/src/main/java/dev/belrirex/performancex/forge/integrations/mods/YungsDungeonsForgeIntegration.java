/*
 * Integrates Yung's Dungeons by reading a protection radius and a mob-protection switch from
 * config, then checking that the mod's main class loads. Callers use the getters for those values
 * and isDungeonMob to decide whether an entity belongs to the mod, which it judges by the package
 * of the entity's class.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

import net.minecraft.world.entity.Entity;

/**
 * Yung's Dungeons Forge ModIntegration.
 */
public final class YungsDungeonsForgeIntegration extends AbstractForgeIntegration {

  public static final String ID = "yungsdungeons";
  private final ForgeConfig config;
  /**
   * Defaults to 48 and keeps that value when neither config source has the key.
   */
  private int dungeonProtectionRadius = 48;
  private boolean protectDungeonMobs = true;

  public YungsDungeonsForgeIntegration(ForgeConfig config) {
    this.config = config;
  }

  @Override
  public String id() {
    return ID;
  }

  @Override
  public String modId() {
    return "yungsdungeons";
  }

  @Override
  public void tryEnable() throws Throwable {
    ForgeConfig ic = integrationConfig();
    // Section key dungeon_protection_radius when integrationConfig() is non-null, otherwise
    // integrations.yungsdungeons.dungeon_protection_radius; for example, a missing key yields 48.
    dungeonProtectionRadius =
        ic != null ? ic.getInt("dungeon_protection_radius", 48)
                   : config.getInt("integrations.yungsdungeons.dungeon_protection_radius",
                                   48);
    protectDungeonMobs =
        ic != null ? ic.getBoolean("protect_dungeon_mobs", true)
                   : config.getBoolean("integrations.yungsdungeons.protect_dungeon_mobs",
                                       true);
    // Runs after both settings are read, so they are updated even when this lookup throws.
    Class.forName("com.yungnickyoung.minecraft.yungsdungeons.YungsDungeons");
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
   * Returns false for null and for any error, so callers always get a plain boolean.
   */
  public boolean isDungeonMob(Entity entity) {
    if (entity == null)
      return false;
    try {
      // Substring match: a class in com.yungnickyoung.minecraft.yungsdungeons.entity gives true,
      // while net.minecraft.world.entity.monster gives false.
      return entity.getClass().getPackageName().contains("yungsdungeons");
    } catch (Throwable ignored) {
      // Any failure while reading the class or its package is treated as not a dungeon mob.
      return false;
    }
  }
}
