package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

/**
 * Optional integration marker for {@code TeamDeathMatch}. Enabling only requires the
 * plugin to be loaded; no API wrapper is exposed.
 */
public final class TeamDeathMatchIntegration extends AbstractIntegration {

    public static final String ID = "teamdeathmatch";

    public TeamDeathMatchIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "TeamDeathMatch";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // Only presence under the exact name "TeamDeathMatch" is required; throwing makes enabling
        // fail, and no state is kept for onDisable.
        if (this.plugin.getServer().getPluginManager().getPlugin("TeamDeathMatch") == null) {
            throw new Exception("TeamDeathMatch not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
