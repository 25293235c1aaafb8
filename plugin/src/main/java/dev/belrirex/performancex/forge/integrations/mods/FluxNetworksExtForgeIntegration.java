/*
 * Treats the mod as present when the named class resolves. The config argument is accepted but not
 * stored, and no enabled setting is read.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class FluxNetworksExtForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "fluxnetworks_ext";

    public FluxNetworksExtForgeIntegration(ForgeConfig config) {}

    @Override public String id() { return ID; }
    @Override public String modId() { return "fluxnetworks_ext"; }

    @Override
    public void tryEnable() throws Throwable {
        // A `ClassNotFoundException` escapes `tryEnable` when this class is not on the classpath.
        Class.forName("sonar.flux.FluxNetworks");
    }
}
