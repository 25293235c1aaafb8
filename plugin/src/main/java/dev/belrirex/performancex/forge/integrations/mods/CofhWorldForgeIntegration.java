/*
 * Checks that the CoFH World main class can be loaded, then keeps an enabled flag for isLoaded.
 * The flag is read from the integration section if integrationConfig() returns one, and otherwise
 * from integrations.cofhworld.enabled. disable resets it to false.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class CofhWorldForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "cofhworld";

    private final ForgeConfig config;
    private boolean loaded = false;

    public CofhWorldForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "cofhworld";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        Class.forName("cofh.world.CoFHWorld");
        // Only set after a successful class lookup. Both lookups pass true as the default, so a
        // missing key means enabled.
        loaded = ic != null ? ic.getBoolean("enabled", true) : config.getBoolean("integrations.cofhworld.enabled", true);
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
