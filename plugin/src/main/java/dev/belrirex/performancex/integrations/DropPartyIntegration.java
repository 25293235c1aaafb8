/*
 * Sets up the DropParty integration. onEnable reads the protect_drop_party_items flag, which
 * defaults to true, and then throws an Exception if no plugin named DropParty is loaded. The
 * stored flag is exposed through protectDropPartyItems().
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class DropPartyIntegration extends AbstractIntegration {

    public static final String ID = "dropparty";

    private volatile boolean protectDropPartyItems;

    public DropPartyIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "DropParty"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // The flag is read before the presence check, so it is already set even when the lookup
        // below throws.
        protectDropPartyItems = getConfig().getBoolean("protect_drop_party_items", true);
        Plugin target = plugin.getServer().getPluginManager().getPlugin(pluginName());
        if (target == null) throw new Exception("DropParty plugin not found");
    }

    @Override protected void onDisable() throws Exception {}

    /** Configured flag for protecting DropParty items. */
    public boolean protectDropPartyItems() { return protectDropPartyItems; }
}
