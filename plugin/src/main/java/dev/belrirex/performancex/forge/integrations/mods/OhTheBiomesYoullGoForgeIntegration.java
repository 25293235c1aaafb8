/*
 * Carries no configuration or state; tryEnable only loads the mod's main class, throwing
 * ClassNotFoundException when it is absent. id and modId both return the short string byg.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class OhTheBiomesYoullGoForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "byg";

    public OhTheBiomesYoullGoForgeIntegration(ForgeConfig config) {
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "byg";
    }

    @Override
    public void tryEnable() throws Throwable {

        Class.forName("potionstudios.byg.BYG");

    }

}
