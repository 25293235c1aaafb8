/*
 * Serves the integration registered under the id evilcraft: tryEnable looks up the EvilCraft main
 * class and, when it is present, stores the enabled setting that isLoaded returns. The setting is
 * read from integrationConfig() if that is non-null, else from integrations.evilcraft.enabled in
 * the global config, defaulting to true.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

/**
 * EvilCraftForge integration (Forge).
 */
public final class EvilCraftForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "evilcraft";

    private final ForgeConfig config;
    private boolean loaded = false;

    public EvilCraftForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "evilcraft";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        // A missing class throws ClassNotFoundException out of tryEnable before the flag is read.
        Class.forName("org.cyclops.evilcraft.EvilCraft");
        // An explicit false in either source keeps isLoaded false even though the mod was found.
        this.loaded = ic != null
            ? ic.getBoolean("enabled", true)
            : config.getBoolean("integrations.evilcraft.enabled", true);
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
