/*
 * Gates a loaded flag on two checks in order: the main class must load, then the enabled setting
 * must be true. isLoaded reports that flag, and disable resets it after calling the superclass
 * disable.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class NeoForgeLibForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "neoforgelib";

    private final ForgeConfig config;
    private boolean loaded = false;

    public NeoForgeLibForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "neoforgelib";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig section = integrationConfig();
        Class.forName("net.neoforged.neoforgelib.NeoForgeLib");
        // Falls back to integrations.neoforgelib.enabled in the root config when integrationConfig
        // returns null; either lookup defaults to true.
        this.loaded = section != null
                ? section.getBoolean("enabled", true)
                : config.getBoolean("integrations.neoforgelib.enabled", true);

    }

    @Override
    public void disable() {
        super.disable();
        this.loaded = false;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

}
