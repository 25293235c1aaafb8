package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

/**
 * Soft-depend shim — advertises the {@code stablesystem} presence to other PerformanceX
 * modules but applies no optimization policy of its own.
 */
public final class StableSystemIntegration extends AbstractIntegration {

    /**
     * Lowercase key for this integration. It is separate from the display name StableSystem
     * returned by pluginName().
     */
    public static final String ID = "stablesystem";

    public StableSystemIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "StableSystem";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // The lookup name must match the name StableSystem registers with the server. A null
        // result fails enabling by throwing, and nothing else happens here.
        if (plugin.getServer().getPluginManager().getPlugin("StableSystem") == null) {
            throw new Exception("StableSystem not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
        // no-op
    }
}
