/*
 * Integrates Yung's Better Dungeons by setting a loaded flag from config and then checking that
 * the mod's main class can be loaded. The flag is reported through isLoaded and set back to false
 * on disable.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

/**
 * Yung's Better Dungeons Forge ModIntegration.
 */
public final class YungsBetterDungeonsForgeIntegration extends AbstractForgeIntegration {

   public static final String ID = "yungsbetterdungeons";

   private final ForgeConfig config;
   /**
    * Stays false until tryEnable runs and goes back to false on disable.
    */
   private boolean loaded = false;

   public YungsBetterDungeonsForgeIntegration(ForgeConfig config) {
      this.config = config;
   }

   @Override
   public String id() {
      return ID;
   }

   @Override
   public String modId() {
      return "yungsbetterdungeons";
   }

   @Override
   public void tryEnable() throws Throwable {
      ForgeConfig ic = integrationConfig();
      // Prefers the integration section's enabled key and falls back to
      // integrations.yungsbetterdungeons.enabled; a missing key gives true.
      loaded =
         ic != null
            ? ic.getBoolean("enabled", true)
            : config.getBoolean("integrations.yungsbetterdungeons.enabled", true);
      // Throws if the class is not on the classpath, after loaded has already been assigned.
      Class.forName(
         "com.yungnickyoung.minecraft.yungsbetterdungeons.YungsBetterDungeons"
      );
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
