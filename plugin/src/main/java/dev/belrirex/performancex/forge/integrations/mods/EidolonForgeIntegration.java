/*
 * Detects Eidolon by loading its main class in tryEnable; the config passed to the constructor is
 * ignored and nothing is stored.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

/**
 * Eidolon integration.
 */
public final class EidolonForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "eidolon";

    public EidolonForgeIntegration(ForgeConfig config) {
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "eidolon";
    }

    @Override
    public void tryEnable() throws Throwable {
        // Throws ClassNotFoundException when the class is absent.
        Class.forName("elucent.eidolon.Eidolon");
    }
}
