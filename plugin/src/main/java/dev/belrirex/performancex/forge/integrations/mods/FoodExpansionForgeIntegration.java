/*
 * Treats the mod as present when its main class resolves. The config argument is accepted but not
 * stored, and no enabled setting is read.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class FoodExpansionForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "foodexpansion";

    public FoodExpansionForgeIntegration(ForgeConfig config) {}

    @Override public String id() { return ID; }
    @Override public String modId() { return "foodexpansion"; }

    @Override
    public void tryEnable() throws Throwable {
        // A `ClassNotFoundException` escapes `tryEnable` when this class is not on the classpath.
        Class.forName("com.github.foodexpansion.FoodExpansion");
    }
}
