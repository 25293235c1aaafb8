/*
 * Probes for a class named in tryEnable and records whether the lazydfu integration is enabled.
 * tryEnable writes the loaded flag, disable resets it, and isLoaded exposes it.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class LazyDFUForgeIntegration extends AbstractForgeIntegration {


    public static final String ID = "lazydfu";
    private final ForgeConfig config;
    private boolean loaded = false;

    public LazyDFUForgeIntegration(ForgeConfig config) { this.config = config; }

    @Override public String id()    { return ID; }
    @Override public String modId() { return "lazydfu"; }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        Class.forName("me.lambdaurora.lambdadynamiclights.LazyDFU");
        // The assignment runs only after a successful class lookup; otherwise the exception leaves
        // loaded as it was. The integration's own "enabled" key wins over
        // integrations.lazydfu.enabled, and both default to true.
        loaded = ic != null ? ic.getBoolean("enabled", true)
                : config.getBoolean("integrations.lazydfu.enabled", true);
    }

    @Override public void disable()    { super.disable(); loaded = false; }
    @Override public boolean isLoaded() { return loaded; }

}
