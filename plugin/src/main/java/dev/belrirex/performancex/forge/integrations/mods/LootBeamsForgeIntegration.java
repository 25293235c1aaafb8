/*
 * Checks that the LootBeams class can be loaded and stores whether the integration is on.
 * tryEnable sets the loaded flag, disable resets it, and isLoaded returns it.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class LootBeamsForgeIntegration extends AbstractForgeIntegration {


    public static final String ID = "lootbeams";
    private final ForgeConfig config;
    private boolean loaded = false;

    public LootBeamsForgeIntegration(ForgeConfig config) { this.config = config; }

    @Override public String id()    { return ID; }
    @Override public String modId() { return "lootbeams"; }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        Class.forName("dev.jorel.lootbeams.LootBeams");
        // This line is reached only after Class.forName succeeds. With a null integrationConfig(),
        // the global key integrations.lootbeams.enabled decides instead; either lookup gives true
        // when the key is absent.
        loaded = ic != null ? ic.getBoolean("enabled", true)
                : config.getBoolean("integrations.lootbeams.enabled", true);
    }

    @Override public void disable()    { super.disable(); loaded = false; }
    @Override public boolean isLoaded() { return loaded; }

}
