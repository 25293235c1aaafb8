/*
 * Detects the Industrial Renewal mod by loading its main class in tryEnable. An absent class
 * propagates ClassNotFoundException, and enabling fails. No configuration is read.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class IndustrialRenewalForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "industrialrenewal";

    /**
     * The config parameter exists only to keep the constructor consistent with the other
     * integrations; it is ignored.
     */
    @SuppressWarnings("unused")
    public IndustrialRenewalForgeIntegration(ForgeConfig config) {
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "industrialrenewal";
    }

    @Override
    public void tryEnable() throws Throwable {
        Class.forName("cassiokf.industrialrenewal.IndustrialRenewal");
    }
}
