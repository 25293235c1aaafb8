/*
 * Checks that the Jade mod class can be loaded and records whether this integration is switched
 * on. tryEnable sets the loaded flag, disable clears it, and isLoaded reports it.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class JadeForgeIntegration extends AbstractForgeIntegration {


    public static final String ID = "jade";
    private final ForgeConfig config;
    private boolean loaded = false;

    public JadeForgeIntegration(ForgeConfig config) { this.config = config; }

    @Override public String id()    { return ID; }
    @Override public String modId() { return "jade"; }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        Class.forName("snownee.jade.Jade");
        // This line runs only if Class.forName succeeds; a missing class throws and leaves loaded
        // unchanged. The integration's own "enabled" key wins over the global
        // integrations.jade.enabled key, and both default to true.
        loaded = ic != null ? ic.getBoolean("enabled", true)
                : config.getBoolean("integrations.jade.enabled", true);
    }

    @Override public void disable()    { super.disable(); loaded = false; }
    @Override public boolean isLoaded() { return loaded; }

}
