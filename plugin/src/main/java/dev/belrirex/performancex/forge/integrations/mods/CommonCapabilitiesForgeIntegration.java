/*
 * Requires the Common Capabilities main class to be loadable, then records an enabled flag that
 * isLoaded returns. The flag comes from the integration's own section, or from
 * integrations.commoncapabilities.enabled when integrationConfig() returns null. disable clears
 * it, so isLoaded is false again until the next successful tryEnable.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class CommonCapabilitiesForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "commoncapabilities";

    private final ForgeConfig config;
    private boolean loaded = false;

    public CommonCapabilitiesForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "commoncapabilities";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        Class.forName("org.cyclops.commoncapabilities.CommonCapabilities");
        // Not reached when the lookup throws, so loaded stays at its previous value in that case.
        loaded = ic != null ? ic.getBoolean("enabled", true) : config.getBoolean("integrations.commoncapabilities.enabled", true);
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
