/*
 * Integrates Yung's Caves by confirming the mod's class loads and then reading two switches, the
 * enabled flag and whether cave structure entities are protected. Callers query both through
 * isLoaded and protectCaveStructureEntities, and disable clears both before the base cleanup.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

/**
 * Yung's Caves Forge ModIntegration.
 */
public final class YungsCavesForgeIntegration extends AbstractForgeIntegration {

  public static final String ID = "yungscaves";
  private final ForgeConfig config;
  private boolean loaded = false;
  /**
   * Starts false, so callers see no protection before tryEnable succeeds or after disable.
   */
  private boolean protectCaveStructureEntities = false;

  public YungsCavesForgeIntegration(ForgeConfig config) {
    this.config = config;
  }

  @Override
  public String id() {
    return ID;
  }

  @Override
  public String modId() {
    return "yungscaves";
  }

  @Override
  public void tryEnable() throws Throwable {
    // Runs first, so when the class is missing both flags keep their previous values.
    Class.forName("com.yungnickyoung.minecraft.yungscaves.YungsCaves");
    ForgeConfig ic = integrationConfig();
    loaded =
        ic != null
            ? ic.getBoolean("enabled", true)
            : config.getBoolean("integrations.yungscaves.enabled", true);
    // Reads protect_cave_structure_entities from the section, or the
    // integrations.yungscaves-prefixed key from the root config, defaulting to true.
    protectCaveStructureEntities =
        ic != null
            ? ic.getBoolean("protect_cave_structure_entities", true)
            : config.getBoolean("integrations.yungscaves.protect_cave_structure_entities",
                                true);
  }

  @Override
  public void disable() {
    // Flags are cleared before super.disable(), so they already read false while the base cleanup
    // runs.
    loaded = false;
    protectCaveStructureEntities = false;
    super.disable();
  }

  @Override
  public boolean isLoaded() {
    return loaded;
  }

  public boolean protectCaveStructureEntities() {
    return protectCaveStructureEntities;
  }
}
