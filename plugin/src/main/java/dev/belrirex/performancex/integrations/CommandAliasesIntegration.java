/*
 * Binds the id "commandaliases" to the plugin named CommandAliases, requiring only that it be
 * loaded at enable time; disabling has nothing to undo.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

public final class CommandAliasesIntegration extends AbstractIntegration {

    public static final String ID = "commandaliases";

    public CommandAliasesIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "CommandAliases";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // The lookup is not stored; a null result throws, so the integration does not finish
        // enabling.
        if (plugin.getServer().getPluginManager().getPlugin("CommandAliases") == null) {
            throw new Exception("CommandAliases not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }

}
