/*
 * Checks that a class named in tryEnable can be loaded and records whether the lostabyss
 * integration is enabled. tryEnable sets the loaded flag, disable clears it, and isLoaded reports
 * it.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class LostAbyssForgeIntegration extends AbstractForgeIntegration {


    public static final String ID = "lostabyss";
    private final ForgeConfig config;
    private boolean loaded = false;

    public LostAbyssForgeIntegration(ForgeConfig config) { this.config = config; }

    @Override public String id()    { return ID; }
    @Override public String modId() { return "lostabyss"; }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        Class.forName("net.minecraft.lostabyss.LostAbyss");
        // This runs only if the lookup above did not throw. The per-integration "enabled" key is
        // preferred; when integrationConfig() is null, integrations.lostabyss.enabled is read.
        // Both default to true.
        loaded = ic != null ? ic.getBoolean("enabled", true)
                : config.getBoolean("integrations.lostabyss.enabled", true);
    }

    @Override public void disable()    { super.disable(); loaded = false; }
    @Override public boolean isLoaded() { return loaded; }

}
