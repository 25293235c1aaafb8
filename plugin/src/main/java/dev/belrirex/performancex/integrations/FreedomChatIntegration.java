/*
 * Checks that FreedomChat is registered with the server's plugin manager when this integration
 * enables, and throws to abort the enable if it is absent. There are no toggles or cached handles,
 * so onDisable has nothing to undo.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class FreedomChatIntegration extends AbstractIntegration {

    public static final String ID = "freedomchat";

    public FreedomChatIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "FreedomChat";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // The returned plugin object is used only for the null test and is not kept.
        Plugin target = plugin.getServer().getPluginManager().getPlugin("FreedomChat");
        if (target == null) {
            throw new Exception("FreedomChat not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
