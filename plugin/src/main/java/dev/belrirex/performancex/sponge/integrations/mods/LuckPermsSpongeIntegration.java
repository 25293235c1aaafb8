/*
 * Enables only when the API class loads, then reads the permission-based bypass flag and logs it.
 */
package dev.belrirex.performancex.sponge.integrations.mods;

import dev.belrirex.performancex.sponge.SpongeConfig;
import dev.belrirex.performancex.sponge.integrations.AbstractSpongeIntegration;

/**
 * Soft Sponge integration for LuckPerms.
 */
public final class LuckPermsSpongeIntegration extends AbstractSpongeIntegration {

    public static final String ID = "luckperms";

    private boolean permissionBasedBypass = true;

    public LuckPermsSpongeIntegration(SpongeConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        Class.forName("net.luckperms.api.LuckPerms");

        SpongeConfig c = integrationConfig();
        // Because the probe comes first, a failed probe leaves the flag at its default true and
        // skips the log. A null section also gives true.
        this.permissionBasedBypass = c == null || c.getBoolean("permission_based_bypass", true);

        LOGGER.info("[PerformanceX] LuckPerms integration active (bypass=" + this.permissionBasedBypass + ").");
    }

    public boolean permissionBasedBypass() { return this.permissionBasedBypass; }
}
