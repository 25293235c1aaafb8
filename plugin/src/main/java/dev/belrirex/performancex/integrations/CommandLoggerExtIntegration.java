/*
 * Makes the CommandLoggerExt plugin an integration whose enable step only checks that the plugin
 * is loaded and throws if it is not. The id uses an underscore form that differs from the plugin
 * name.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

public final class CommandLoggerExtIntegration extends AbstractIntegration {
    public static final String ID = "commandlogger_ext";

    public CommandLoggerExtIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "CommandLoggerExt";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // The lookup uses "CommandLoggerExt", not the id "commandlogger_ext". Mixing up the two
        // would make the check always fail.
        if (plugin.getServer().getPluginManager().getPlugin("CommandLoggerExt") == null)
            throw new Exception("CommandLoggerExt not found");
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
