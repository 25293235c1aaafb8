/*
 * Registers the Zoological mod integration, and enabling only checks that its main class can be
 * loaded.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

/**
 * Zoological Forge ModIntegration.
 */
public final class ZoologicalForgeIntegration extends AbstractForgeIntegration {

   public static final String ID = "zoological";

   /**
    * The config argument is accepted but not kept.
    */
   public ZoologicalForgeIntegration(ForgeConfig config) {}

   @Override
   public String id() {
      return ID;
   }

   @Override
   public String modId() {
      return "zoological";
   }

   @Override
   public void tryEnable() throws Throwable {
      // Throws ClassNotFoundException out of tryEnable when the class is absent.
      Class.forName("com.zoological.ZoologicalMod");
   }
}
