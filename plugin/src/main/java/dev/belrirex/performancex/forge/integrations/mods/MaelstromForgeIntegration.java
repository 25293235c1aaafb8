package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

/**
 * Probe-only: looks for the Maelstrom main class so we know the mod is on
 * the classpath.
 */
public final class MaelstromForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "maelstrom";

    /**
     * The config argument is not stored; this integration reads no settings.
     */
    public MaelstromForgeIntegration(ForgeConfig config) {}

    @Override public String id() { return ID; }

    @Override
    public String modId() {
        return "maelstrom";
    }

    @Override
    public void tryEnable() throws Throwable {
        // This is the only check. A missing class makes tryEnable throw ClassNotFoundException.
        Class.forName("com.aizistral.maelstrom.Maelstrom");
    }
}
