/*
 * Checks that the LeavesBeGone class can be loaded and records the integration's enabled state.
 * The loaded flag is set in tryEnable, cleared in disable after the base disable call, and
 * returned by isLoaded.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class LeavesBeGoneForgeIntegration extends AbstractForgeIntegration {


    public static final String ID = "leavesbegoing";
    private final ForgeConfig config;
    private boolean loaded = false;

    public LeavesBeGoneForgeIntegration(ForgeConfig config) { this.config = config; }

    @Override public String id()    { return ID; }
    @Override public String modId() { return "leavesbegoing"; }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        Class.forName("net.blay09.mods.leavesbegoing.LeavesBeGone");
        // This line runs only once the class has loaded. If integrationConfig() is null, the
        // fallback key is integrations.leavesbegoing.enabled, which matches ID. Either source
        // yields true when the key is absent.
        loaded = ic != null ? ic.getBoolean("enabled", true)
                : config.getBoolean("integrations.leavesbegoing.enabled", true);
    }

    @Override public void disable()    { super.disable(); loaded = false; }
    @Override public boolean isLoaded() { return loaded; }

}
