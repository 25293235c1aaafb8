/*
 * Enables only if the API class loads, then reads whether claimed land should be respected and
 * logs the resulting value.
 */
package dev.belrirex.performancex.sponge.integrations.mods;

import dev.belrirex.performancex.sponge.SpongeConfig;
import dev.belrirex.performancex.sponge.integrations.AbstractSpongeIntegration;

/**
 * Soft Sponge integration for GriefDefender.
 */
public final class GriefDefenderSpongeIntegration extends AbstractSpongeIntegration {

    public static final String ID = "griefdefender";

    private boolean respectClaimedLand = true;

    public GriefDefenderSpongeIntegration(SpongeConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        Class.forName("com.griefdefender.api.GriefDefender");

        SpongeConfig c = integrationConfig();
        // The class probe runs first, so a failed probe leaves this flag at its default true. A
        // null config section also yields true.
        this.respectClaimedLand = c == null || c.getBoolean("respect_claimed_land", true);

        LOGGER.info("[PerformanceX] GriefDefender integration active (respectClaimedLand=" + this.respectClaimedLand + ").");
    }

    public boolean respectClaimedLand() { return this.respectClaimedLand; }
}
