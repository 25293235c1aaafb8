/*
 * Integrates Yung's API by keeping a loaded flag that tryEnable sets from config before it
 * confirms the mod's main class can be loaded. isLoaded reports the flag, and disable clears it
 * after the base cleanup runs.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

/**
 * Yung's API Forge ModIntegration.
 */
public final class YungsApiForgeIntegration extends AbstractForgeIntegration {

   public static final String ID = "yungsapi";
   private final ForgeConfig config;
   /**
    * Holds the config switch read in tryEnable, not whether the mod class exists.
    */
   private boolean loaded = false;

   public YungsApiForgeIntegration(ForgeConfig config) {
      this.config = config;
   }

   @Override
   public String id() {
      return ID;
   }

   @Override
   public String modId() {
      return "yungsapi";
   }

   @Override
   public void tryEnable() throws Throwable {
      ForgeConfig ic = integrationConfig();
      // Reads enabled from the integration's own section when integrationConfig() returns one, or
      // else the full key integrations.yungsapi.enabled from the root config; both default to
      // true.
      loaded =
         ic != null
            ? ic.getBoolean("enabled", true)
            : config.getBoolean("integrations.yungsapi.enabled", true);
      // Runs after the flag is set, so a lookup failure throws without resetting loaded.
      Class.forName("com.yungnickyoung.minecraft.yungsapi.YungsApi");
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
