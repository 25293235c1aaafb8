/*
 * Confirms Mantle by loading its sentinel class and records success in loaded, a field not
 * declared here and so inherited from the base class.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class MantleForgeIntegration extends AbstractForgeIntegration {

    private static final String SENTINEL = "slimeknights.mantle.Mantle";

    public MantleForgeIntegration(ForgeConfig config) {}

    @Override public String id() { return "mantle"; }

    @Override
    public String modId() {
        return "mantle";
    }

    @Override
    public void tryEnable() throws Throwable {
        Class.forName(SENTINEL);
        // Reached only when Class.forName did not throw.
        loaded = true;
    }

    @Override
    public void disable() {
        loaded = false;
    }
}
