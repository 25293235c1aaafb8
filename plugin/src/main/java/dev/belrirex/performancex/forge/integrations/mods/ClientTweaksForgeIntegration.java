/*
 * Tracks the clienttweaks integration and whether hint processing should be skipped under lag.
 * tryEnable confirms that the mod class exists and then reads both switches from config. disable
 * clears them, and callers read them through isLoaded and skipHintProcessingOnLag.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class ClientTweaksForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "clienttweaks";
    private final ForgeConfig config;
    private boolean loaded = false;
    /**
     * Reads false before a successful tryEnable and after disable, so hints are never skipped
     * while the integration is off.
     */
    private boolean skipHintProcessingOnLag = false;

    public ClientTweaksForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override public String id() { return ID; }
    @Override public String modId() { return "clienttweaks"; }

    /**
     * Both settings are read after Class.forName, so they are not set if the class
     * is absent and the call throws. Unset keys read as true.
     */
    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        Class.forName("net.blay09.mods.clienttweaks.ClientTweaks");
        loaded = ic != null ? ic.getBoolean("enabled", true) : config.getBoolean("integrations.clienttweaks.enabled", true);
        skipHintProcessingOnLag = ic != null ? ic.getBoolean("skip_hint_processing_on_lag", true) : config.getBoolean("integrations.clienttweaks.skip_hint_processing_on_lag", true);
    }

    @Override
    public void disable() {
        super.disable();
        loaded = false;
        // Both switches are cleared together, so skipping cannot stay on once the integration is
        // disabled.
        skipHintProcessingOnLag = false;
    }

    @Override public boolean isLoaded() { return loaded; }
    public boolean skipHintProcessingOnLag() { return skipHintProcessingOnLag; }
}
