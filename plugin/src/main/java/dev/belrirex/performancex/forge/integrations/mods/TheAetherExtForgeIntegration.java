/*
 * Enables this integration only when the Aether main class can be loaded; it reads no settings.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class TheAetherExtForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "aether_ext";

    public TheAetherExtForgeIntegration(ForgeConfig config) {}

    @Override
    public String id() { return ID; }

    @Override
    public String modId() { return "aether_ext"; }

    @Override
    public void tryEnable() throws Throwable {
        // ClassNotFoundException from a missing class propagates to the caller of tryEnable.
        Class.forName("com.gildedgames.aether.Aether");
    }
}
