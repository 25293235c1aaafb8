/*
 * Checks that the Copper and Tuff backport main class can be loaded, then records whether the
 * integration is enabled. The setting comes from the integration section, or from
 * integrations.coppertuffbackport.enabled when integrationConfig() returns null. isLoaded reports
 * the flag and disable clears it.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class CopperAndTuffBackportForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "coppertuffbackport";

    private final ForgeConfig config;
    private boolean loaded = false;

    public CopperAndTuffBackportForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "coppertuffbackport";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        Class.forName("net.blay09.mods.coppertuff.CopperAndTuffBackport");
        // Runs only if the lookup above did not throw. The true default means an absent key
        // enables the integration.
        loaded = ic != null ? ic.getBoolean("enabled", true) : config.getBoolean("integrations.coppertuffbackport.enabled", true);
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
