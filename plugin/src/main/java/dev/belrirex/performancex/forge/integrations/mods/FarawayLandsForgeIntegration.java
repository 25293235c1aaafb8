/*
 * Marks the integration as active only when the mod's main class resolves and the config allows
 * it. `loaded` starts false, `tryEnable` sets it and `disable` resets it.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class FarawayLandsForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "farawaylands";

    private final ForgeConfig config;
    private boolean loaded = false;

    public FarawayLandsForgeIntegration(ForgeConfig config) { this.config = config; }

    @Override public String id() { return ID; }
    @Override public String modId() { return "farawaylands"; }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        // A missing class throws here, before `loaded` is assigned, so a failed enable leaves the
        // flag false.
        Class.forName("com.farawaylands.FarawayLands");
        // Prefers the integration's own section over the dotted global key. Either one defaults to
        // true when unset.
        loaded = ic != null ? ic.getBoolean("enabled", true) : config.getBoolean("integrations.farawaylands.enabled", true);
    }

    @Override public void disable() { super.disable(); loaded = false; }

    @Override public boolean isLoaded() { return loaded; }
}
