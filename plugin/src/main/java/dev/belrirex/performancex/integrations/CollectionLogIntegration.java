/*
 * Maps the id "collectionlog" to the plugin named CollectionLog, requiring only that it be loaded
 * at enable time; disabling does nothing.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

public final class CollectionLogIntegration extends AbstractIntegration {

    public static final String ID = "collectionlog";

    public CollectionLogIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "CollectionLog";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // The plugin lookup is checked inline and not kept; a null result throws, so enabling
        // fails.
        if (plugin.getServer().getPluginManager().getPlugin("CollectionLog") == null) {
            throw new Exception("CollectionLog not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }

}
