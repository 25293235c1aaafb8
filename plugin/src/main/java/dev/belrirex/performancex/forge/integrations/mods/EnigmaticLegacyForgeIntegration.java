/*
 * Integration for Enigmatic Legacy whose tryEnable only verifies the mod's main class can be
 * loaded; it holds no state.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class EnigmaticLegacyForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "enigmaticlegacy";

    public EnigmaticLegacyForgeIntegration(ForgeConfig config) {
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
        // If the class is missing, ClassNotFoundException propagates to tryEnable's caller.
        Class.forName("com.favouritedragon.enigmaticlegacy.EnigmaticLegacy");
    }
}
