/*
 * Keeps nothing from its config; tryEnable only tries to load the named class and throws
 * ClassNotFoundException when it cannot be found.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class RootsMagicForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "rootsmagic";
    public RootsMagicForgeIntegration(ForgeConfig config) {}

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        Class.forName("epicsquid.rootsclassic.RootsClassic");
    }
}
