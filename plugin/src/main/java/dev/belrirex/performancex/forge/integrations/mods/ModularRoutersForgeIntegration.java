/*
 * Marks the Modular Routers integration as loaded when the routers' main class is loadable and the
 * enabled setting is true or unset. Without a section of its own, the key
 * "integrations.modularrouters.enabled" in the shared config decides. disable turns it off again.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class ModularRoutersForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "modularrouters";
    private final ForgeConfig config;
    private boolean loaded = false;

    public ModularRoutersForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "modularrouters";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig modConfig = integrationConfig();
        // Precedes the config read, so a missing mod leaves loaded false.
        Class.forName("me.desht.modularrouters.ModularRouters");
        loaded = modConfig != null
                ? modConfig.getBoolean("enabled", true)
                : config.getBoolean("integrations.modularrouters.enabled", true);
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
