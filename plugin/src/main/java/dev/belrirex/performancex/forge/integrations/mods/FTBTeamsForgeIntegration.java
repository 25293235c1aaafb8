/*
 * Marks the integration as active only when the mod's main class resolves and the config allows
 * it. `loaded` starts false, `tryEnable` sets it and `disable` resets it.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class FTBTeamsForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "ftbteams";

    private final ForgeConfig config;
    private boolean loaded = false;

    public FTBTeamsForgeIntegration(ForgeConfig config) { this.config = config; }

    @Override public String id() { return ID; }
    @Override public String modId() { return "ftbteams"; }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        // A missing class throws here, before `loaded` is assigned, so a failed enable leaves the
        // flag false.
        Class.forName("dev.ftb.mods.ftbteams.FTBTeamsMod");
        // Reads the integration's own section when `integrationConfig()` returns one, otherwise
        // the dotted global key. Both default to true, so with no setting at all the flag becomes
        // true.
        loaded = ic != null ? ic.getBoolean("enabled", true) : config.getBoolean("integrations.ftbteams.enabled", true);
    }

    @Override public void disable() { super.disable(); loaded = false; }

    @Override public boolean isLoaded() { return loaded; }
}
