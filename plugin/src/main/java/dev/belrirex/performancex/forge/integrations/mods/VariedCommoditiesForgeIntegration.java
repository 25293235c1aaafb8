/*
 * Probes for one class, then stores an enabled flag taken from the integration's own section when
 * present. Otherwise the flag comes from integrations.variedcommodities.enabled in the root
 * config, with true as the default in both cases. isLoaded returns that flag and disable sets it
 * back to false.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class VariedCommoditiesForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "variedcommodities";

    private final ForgeConfig config;
    private boolean loaded = false;

    public VariedCommoditiesForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "variedcommodities";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        // loaded is set after this probe, so a missing class throws before it is assigned.
        Class.forName("net.narutocraft.variedcommodities.VariedCommodities");
        // Example: a section present without the key gives true, while an absent section with the
        // root key set to false gives false.
        loaded = ic != null ? ic.getBoolean("enabled", true)
                : config.getBoolean("integrations.variedcommodities.enabled", true);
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
