/*
 * Lets the CommandTimerExt plugin be enabled as an integration once a plugin of that exact name is
 * found, and throws if it is not found. It holds no state, so disabling is a no-op.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

public final class CommandTimerExtIntegration extends AbstractIntegration {
    public static final String ID = "commandtimer_ext";

    public CommandTimerExtIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "CommandTimerExt";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // This check uses "CommandTimerExt", not the id "commandtimer_ext". A null from getPlugin
        // ends enabling with an exception.
        if (plugin.getServer().getPluginManager().getPlugin("CommandTimerExt") == null)
            throw new Exception("CommandTimerExt not found");
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
