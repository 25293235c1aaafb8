/*
 * Integrates Yung's Better Mineshafts through one sequence: tryEnable reads the enabled switch
 * into a loaded flag, then loads the mod's main class to confirm it is present. isLoaded returns
 * that flag until disable resets it.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

/**
 * Yung's Better Mineshafts Forge ModIntegration.
 */
public final class YungsBetterMineshaftsForgeIntegration extends AbstractForgeIntegration {

   public static final String ID = "yungsbettermineshafts";

   private final ForgeConfig config;
   private boolean loaded = false;

   public YungsBetterMineshaftsForgeIntegration(ForgeConfig config) {
      this.config = config;
   }

   @Override
   public String id() {
      return ID;
   }

   @Override
   public String modId() {
      return "yungsbettermineshafts";
   }

   @Override
   public void tryEnable() throws Throwable {
      ForgeConfig ic = integrationConfig();
      // For example, with no integration section and integrations.yungsbettermineshafts.enabled
      // set to false, loaded becomes false; with the key absent it becomes true.
      loaded =
         ic != null
            ? ic.getBoolean("enabled", true)
            : config.getBoolean("integrations.yungsbettermineshafts.enabled", true);
      // A missing class makes tryEnable throw, and the flag read above is left as assigned.
      Class.forName(
         "com.yungnickyoung.minecraft.yungsbettermineshafts.YungsBetterMineshafts"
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
