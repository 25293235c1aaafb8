/*
 * Enables only when the class com.github.minecraftbluesky.BlueSkyMod can be loaded, and keeps no
 * state of its own.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class BlueSkiesExtForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "blueskies_ext";

    public BlueSkiesExtForgeIntegration(ForgeConfig config) {}

    @Override
    public String id() { return ID; }

    @Override
    public String modId() { return "blueskies_ext"; }

    @Override
    public void tryEnable() throws Throwable {
        // Loading this class is the only enabling step; when the class is absent, a
        // ClassNotFoundException propagates out of tryEnable.
        Class.forName("com.github.minecraftbluesky.BlueSkyMod");
    }
}
