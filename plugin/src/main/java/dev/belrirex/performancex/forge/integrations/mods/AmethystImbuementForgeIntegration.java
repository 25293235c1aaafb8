/*
 * Integration using "amethystimbuement" for both id and mod id. tryEnable does nothing but load
 * the mod's main class by name, failing with an exception if it is missing.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class AmethystImbuementForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "amethystimbuement";

    public AmethystImbuementForgeIntegration(ForgeConfig config) {
    }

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
        Class.forName("com.mtsmda.amethystimbuement.AmethystImbuement");
    }
}
