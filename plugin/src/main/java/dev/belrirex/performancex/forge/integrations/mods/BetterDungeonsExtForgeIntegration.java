/*
 * Registers the betterdungeons_ext integration with no settings of its own: the constructor
 * ignores the config it is given, and tryEnable only checks that the mod's class can be loaded.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

/** Better Dungeons Extended. */
public final class BetterDungeonsExtForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "betterdungeons_ext";

    public BetterDungeonsExtForgeIntegration(ForgeConfig config) {}

    @Override public String id() { return ID; }
    @Override public String modId() { return "betterdungeons_ext"; }

    @Override
    public void tryEnable() throws Throwable {
        Class.forName("com.betterdungeons.BetterDungeons");
    }
}
