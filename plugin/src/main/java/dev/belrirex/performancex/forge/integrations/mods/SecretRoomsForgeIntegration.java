/*
 * Checks that a mod's entry class can be loaded and then records whether the integration is
 * enabled. tryEnable sets the flag, disable clears it, and isLoaded returns it.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

/**
 * Integration for Secret Rooms Mod.
 */
public final class SecretRoomsForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "secretroomsmod";
    /**
     * Root config, used only when integrationConfig() is null.
     */
    private final ForgeConfig config;

    private boolean loaded = false;

    public SecretRoomsForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() { return ID; }

    @Override
    public String modId() {
        return "secretroomsmod";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        // A ClassNotFoundException here leaves loaded false and aborts tryEnable.
        Class.forName("com.wynprice.secretrooms.SecretRooms");
        // For example, with no per-integration section and no
        // "integrations.secretroomsmod.enabled" key, loaded becomes true.
        loaded = ic != null ? ic.getBoolean("enabled", true) : config.getBoolean("integrations.secretroomsmod.enabled", true);
    }

    @Override
    public void disable() {
        super.disable();
        loaded = false;
    }

    @Override
    public boolean isLoaded() { return loaded; }
}
