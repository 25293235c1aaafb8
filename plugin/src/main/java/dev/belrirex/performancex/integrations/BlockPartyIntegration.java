/*
 * Requires a plugin named BlockParty and does nothing more: onEnable throws when the plugin
 * manager returns null for that name. No state is stored, so onDisable is empty.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

public final class BlockPartyIntegration extends AbstractIntegration {
    public static final String ID = "blockparty";

    public BlockPartyIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "BlockParty";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        if (plugin.getServer().getPluginManager().getPlugin("BlockParty") == null) {
            throw new Exception("BlockParty not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
