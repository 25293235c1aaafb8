/*
 * Takes a config argument it does not keep; enabling depends only on Class.forName loading the
 * named class in tryEnable, which throws when the class is absent and otherwise returns with no
 * state set.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class Roguelike2ForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "roguelikedungeons2";
    public Roguelike2ForgeIntegration(ForgeConfig config) {}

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
        Class.forName("com.github.minestrapteam.roguelikedungeons.RogueLikeDungeons");
    }
}
