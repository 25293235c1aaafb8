/*
 * Records whether the integration is active: tryEnable loads the mod's main class, which throws
 * ClassNotFoundException if it is absent, then reads the enabled setting. The result is kept in
 * loaded for isLoaded until disable clears it.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class NetherDepthsForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "netherdepths";

    private final ForgeConfig config;
    private boolean loaded = false;

    public NetherDepthsForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "netherdepths";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig section = integrationConfig();
        Class.forName("mobiusflip.netherdepths.NetherDepths");
        // Prefers the integration's own section and only reads integrations.netherdepths.enabled
        // from the root config when that section is null; the default is true.
        this.loaded = section != null
                ? section.getBoolean("enabled", true)
                : config.getBoolean("integrations.netherdepths.enabled", true);

    }

    @Override
    public void disable() {
        super.disable();
        this.loaded = false;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

}
