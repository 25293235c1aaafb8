/*
 * Detects the transport mod only by loading its main class, without keeping state or reading
 * configuration.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class TransportForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "transport_forge";

    /**
     * The config argument is accepted for a uniform constructor but neither stored nor read.
     */
    public TransportForgeIntegration(final ForgeConfig config) {}

    @Override public String id() { return ID; }
    @Override public String modId() { return "transport_forge"; }

    @Override
    public void tryEnable() throws Throwable {
        // A ClassNotFoundException here propagates out of tryEnable as the signal that the mod is
        // missing.
        Class.forName("com.tmtravlr.transport.Transport");
    }

}
