/*
 * Confirms during enable that a plugin named ClanSystemExt is loaded, and keeps no state, so
 * onDisable has nothing to undo.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

/**
 * ClanSystemExt integration (no config flags). Enables only
 * if the ClanSystemExt plugin is present.
 */
public final class ClanSystemExtIntegration extends AbstractIntegration {

    /**
     * The id is spelled with an underscore, while the plugin lookup in onEnable uses the name
     * ClanSystemExt; the two strings are independent of each other.
     */
    public static final String ID = "clansystem_ext";

    public ClanSystemExtIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "ClanSystemExt"; }
    @Override public String id()         { return ID; }

    @Override
    protected void onEnable() throws Exception {
        if (plugin.getServer().getPluginManager().getPlugin("ClanSystemExt") == null) {
            throw new Exception("ClanSystemExt not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
