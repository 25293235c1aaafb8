/*
 * Integration for the End Expansion mod: tryEnable only checks that the mod's main class loads,
 * and no flags or settings are kept.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class EndExpansionForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "endexpansion";

    public EndExpansionForgeIntegration(ForgeConfig config) {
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
        // A missing class makes Class.forName throw ClassNotFoundException out of tryEnable.
        Class.forName("com.endexpansion.EndExpansion");
    }
}
