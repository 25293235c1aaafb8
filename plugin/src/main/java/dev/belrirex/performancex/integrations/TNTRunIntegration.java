package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

/**
 * Optional integration marker for **TNTRun**. Enabling only requires the
 * plugin to be loaded; no API wrapper is exposed.
 */
public final class TNTRunIntegration extends AbstractIntegration {

    public static final String ID = "tntrun";

    public TNTRunIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "TNTRun";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // Only the plugin's presence under the exact name "TNTRun" is required; throwing makes
        // enabling fail, and no state is kept for onDisable.
        if (this.plugin.getServer().getPluginManager().getPlugin("TNTRun") == null) {
            throw new Exception("TNTRun not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
