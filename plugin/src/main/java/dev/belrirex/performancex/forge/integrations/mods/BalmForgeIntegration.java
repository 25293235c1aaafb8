/*
 * Exposes Balm-related flags: tryEnable loads Balm's main class first, so a missing mod throws
 * before either flag changes. It then reads the enabled and lifecycle-hook flags from the
 * integration section or the integrations.balm keys. isLoaded and coordinateLifecycleHooks report
 * them until disable clears them.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class BalmForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "balm";

    private final ForgeConfig config;
    private boolean loaded = false;
    /**
     * Stays false until tryEnable succeeds, even though its config default is true.
     */
    private boolean coordinateLifecycleHooks = false;

    public BalmForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override public String id() { return ID; }
    @Override public String modId() { return "balm"; }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        // When Balm is absent, ClassNotFoundException propagates out of tryEnable.
        Class.forName("net.blay09.mods.balm.Balm");
        loaded = ic != null ? ic.getBoolean("enabled", true) : config.getBoolean("integrations.balm.enabled", true);
        // This is read independently of enabled, so it can be true while loaded is false.
        coordinateLifecycleHooks = ic != null ? ic.getBoolean("coordinate_lifecycle_hooks", true) : config.getBoolean("integrations.balm.coordinate_lifecycle_hooks", true);
    }

    /**
     * Clears both flags, so a disabled integration reports neither loaded nor hook coordination.
     */
    @Override public void disable() {
        super.disable();
        loaded = false;
        coordinateLifecycleHooks = false;
    }

    @Override public boolean isLoaded() { return loaded; }
    public boolean coordinateLifecycleHooks() { return coordinateLifecycleHooks; }
}
