/*
 * Requires GameRoom to be registered with the server when this integration enables, and throws if
 * it is missing. It keeps no fields beyond its id.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

public final class GameRoomIntegration extends AbstractIntegration {

    public static final String ID = "gameroom";

    public GameRoomIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "GameRoom";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // Checking inline avoids holding any reference to GameRoom past this call.
        if (plugin.getServer().getPluginManager().getPlugin("GameRoom") == null) {
            throw new Exception("GameRoom not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
