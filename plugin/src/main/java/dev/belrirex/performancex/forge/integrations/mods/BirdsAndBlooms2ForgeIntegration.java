/*
 * Registers the birdsandblooms2 integration with no settings: the constructor drops its config
 * argument, and tryEnable does nothing but load the mod's class, so a missing class surfaces as a
 * thrown exception.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

/** Birds & Blooms 2. */
public final class BirdsAndBlooms2ForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "birdsandblooms2";

    public BirdsAndBlooms2ForgeIntegration(ForgeConfig config) {}

    @Override public String id() { return ID; }
    @Override public String modId() { return "birdsandblooms2"; }

    @Override
    public void tryEnable() throws Throwable {
        Class.forName("com.birdsandblooms.BirdsAndBlooms");
    }
}
