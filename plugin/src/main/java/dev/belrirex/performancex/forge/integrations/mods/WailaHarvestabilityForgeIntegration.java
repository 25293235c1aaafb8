/*
 * Gates on loading one class, then keeps an enabled flag for isLoaded. The flag comes from the
 * integration's section or, without one, from integrations.wailaharvestability.enabled, both with
 * a true default. disable returns the flag to false after delegating to the superclass.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class WailaHarvestabilityForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "wailaharvestability";

    private final ForgeConfig config;
    private boolean loaded = false;

    public WailaHarvestabilityForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "wailaharvestability";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        // This runs before loaded is set and throws when the mod is absent.
        Class.forName("squeek.wailaharvestability.WailaHarvestability");
        // Example: no section and no root key gives true, while a section with enabled=false gives
        // false regardless of the root key.
        loaded = ic != null ? ic.getBoolean("enabled", true)
                : config.getBoolean("integrations.wailaharvestability.enabled", true);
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
