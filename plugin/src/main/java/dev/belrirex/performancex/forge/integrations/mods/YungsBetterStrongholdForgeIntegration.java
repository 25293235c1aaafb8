/*
 * Integrates Yung's Better Strongholds: tryEnable stores the configured enabled switch in loaded
 * and then loads the mod's main class. isLoaded exposes the flag, and disable calls the base
 * cleanup first and then clears it.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

/**
 * Yung's Better Strongholds Forge ModIntegration.
 */
public final class YungsBetterStrongholdForgeIntegration extends AbstractForgeIntegration {

  public static final String ID = "yungsbetterstronghold";
  private final ForgeConfig config;
  private boolean loaded = false;

  public YungsBetterStrongholdForgeIntegration(ForgeConfig config) {
    this.config = config;
  }

  @Override
  public String id() {
    return ID;
  }

  @Override
  public String modId() {
    return "yungsbetterstronghold";
  }

  @Override
  public void tryEnable() throws Throwable {
    ForgeConfig ic = integrationConfig();
    // Uses the section key enabled when integrationConfig() is non-null, else
    // integrations.yungsbetterstronghold.enabled; missing keys mean true.
    loaded =
        ic != null
            ? ic.getBoolean("enabled", true)
            : config.getBoolean("integrations.yungsbetterstronghold.enabled", true);
    // Throws when the class cannot be found.
    Class.forName(
        "com.yungnickyoung.minecraft.yungsbetterstronghold.YungsBetterStronghold");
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
