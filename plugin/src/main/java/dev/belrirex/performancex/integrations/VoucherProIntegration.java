/*
 * Presence-only integration for VoucherPro. It has no fields, settings or extra methods.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

public final class VoucherProIntegration extends AbstractIntegration {

    public static final String ID = "voucherpro";

    public VoucherProIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() { return "VoucherPro"; }

    @Override
    public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // A null lookup means no plugin of exactly this name is loaded. Throwing fails the enable,
        // and onDisable releases nothing.
        if (plugin.getServer().getPluginManager().getPlugin("VoucherPro") == null) {
            throw new Exception("VoucherPro not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {}
}
