/*
 * Marks one mod's integration as loaded as soon as the class named by SENTINEL can be loaded,
 * without reading any config.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class SilentGemsForgeIntegration extends AbstractForgeIntegration {
    /**
     * Fully qualified class whose presence stands for the mod being installed.
     */
    private static final String SENTINEL = "net.silentchaos512.gems.SilentGems";

    /**
     * The supplied config is not kept.
     */
    public SilentGemsForgeIntegration(ForgeConfig config) {}

    @Override
    public String id() { return "silentgems"; }

    @Override
    public String modId() { return "silentgems"; }

    @Override
    public void tryEnable() throws Throwable {
        Class.forName(SENTINEL);
        // Reached only when the class loads, so any installed copy is treated as enabled.
        loaded = true;
    }

    @Override
    public void disable() {
        loaded = false;
    }
}
