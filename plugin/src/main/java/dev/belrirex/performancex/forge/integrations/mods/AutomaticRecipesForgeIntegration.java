/*
 * Enabling succeeds only when the probed class loads. This integration reads no config and holds
 * no flags, so loaded state and disable behaviour come from AbstractForgeIntegration.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class AutomaticRecipesForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "automaticrecipes";

    public AutomaticRecipesForgeIntegration(ForgeConfig config) {}

    @Override public String id() { return ID; }
    @Override public String modId() { return "automaticrecipes"; }

    @Override
    public void tryEnable() throws Throwable {
        Class.forName("com.automaticrecipes.AutomaticRecipes");
    }
}
