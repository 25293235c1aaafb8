/*
 * Lets the CommandBlocker plugin be enabled as an integration only when the server has a plugin
 * loaded under exactly that name. It reads no settings and keeps no state.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class CommandBlockerIntegration extends AbstractIntegration {
    public static final String ID = "commandblocker";

    public CommandBlockerIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "CommandBlocker";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // A null result means no plugin is registered under that name, and enabling then fails
        // with an exception. This literal is separate from pluginName(), so renaming one means
        // changing both.
        Plugin p = plugin.getServer().getPluginManager().getPlugin("CommandBlocker");
        if (p == null)
            throw new Exception("CommandBlocker not found");
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
