/*
 * Enables this integration only when BlueSkyMod's class can be loaded; it reads no settings.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class TheBlueSkiesForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "blueskies";

    public TheBlueSkiesForgeIntegration(ForgeConfig config) {}

    @Override
    public String id() { return ID; }

    @Override
    public String modId() { return "blueskies"; }

    @Override
    public void tryEnable() throws Throwable {
        // Throws ClassNotFoundException to the caller when the class is missing.
        Class.forName("com.github.minecraftbluesky.BlueSkyMod");
    }
}
