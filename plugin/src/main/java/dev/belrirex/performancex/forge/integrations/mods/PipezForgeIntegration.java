/*
 * Forge integration for "pipez", used as both id and mod id; it keeps no state, and enabling is a
 * single class load.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class PipezForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "pipez";

    /**
     * The config is accepted and discarded.
     */
    public PipezForgeIntegration(ForgeConfig config) {
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "pipez";
    }

    @Override
    public void tryEnable() throws Throwable {

        // When the class is absent, Class.forName throws ClassNotFoundException, which propagates
        // out of tryEnable.
        Class.forName("de.maxhenkel.pipez.Pipez");

    }

}
