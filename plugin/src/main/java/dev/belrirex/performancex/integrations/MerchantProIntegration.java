/*
 * Succeeds in enabling only if a plugin named MerchantPro is loaded on the server, and holds no
 * data from that lookup.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

/**
 * MerchantPro integration.
 *
 * <p>Detects MerchantPro on the server. Plugin presence tracked only.</p>
 */
public final class MerchantProIntegration extends AbstractIntegration {

    public static final String ID = "merchantpro";

    public MerchantProIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "MerchantPro"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // A null lookup result means the plugin is missing, and the exception stops enabling.
        if (plugin.getServer().getPluginManager().getPlugin("MerchantPro") == null) {
            throw new Exception("MerchantPro not found");
        }
    }

    /**
     * Enabling keeps nothing, so there is nothing to clear.
     */
    @Override
    protected void onDisable() throws Exception {
    }
}
