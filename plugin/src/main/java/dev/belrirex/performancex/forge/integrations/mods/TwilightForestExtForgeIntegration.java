/*
 * Checks only that the Twilight Forest main class can be loaded, keeping no state and reading no
 * configuration.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class TwilightForestExtForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "twilightforest_ext";

    /**
     * The config parameter is ignored, since this integration has nothing to read.
     */
    public TwilightForestExtForgeIntegration(final ForgeConfig config) {}

    @Override public String id() { return ID; }
    @Override public String modId() { return "twilightforest_ext"; }

    @Override
    public void tryEnable() throws Throwable {
        // Throws ClassNotFoundException when the class is absent, which tryEnable passes straight
        // to its caller.
        Class.forName("twilightforest.TwilightForestMod");
    }

}
