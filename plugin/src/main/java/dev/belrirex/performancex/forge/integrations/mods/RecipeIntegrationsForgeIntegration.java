/*
 * Enables an integration by checking only that the named class loads; Class.forName throws
 * ClassNotFoundException when it does not. The config argument is ignored, and the class keeps no
 * state of its own.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class RecipeIntegrationsForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "recipeintegrations";
    public RecipeIntegrationsForgeIntegration(ForgeConfig config) {}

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
        Class.forName("com.recipeintegrations.RecipeIntegrations");
    }
}
