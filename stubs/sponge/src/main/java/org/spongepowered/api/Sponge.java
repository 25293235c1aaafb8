// Stand-in for SpongeAPI (Sponge host): only the members PerformanceX calls, see README "Stand-ins".
package org.spongepowered.api;

import org.spongepowered.api.event.EventManager;
import org.spongepowered.api.plugin.PluginManager;

/** Static access to the running game; the host sets it before any plug-in is constructed. */
public final class Sponge {

    private static Game game;

    private Sponge() {}

    /** Called by the host when it boots (Sponge injects this field itself). */
    public static void setGame(Game running) { game = running; }

    public static Game game() {
        if (game == null) throw new IllegalStateException("Sponge has not been initialized");
        return game;
    }

    public static Server server() { return game().server(); }

    public static EventManager eventManager() { return game().eventManager(); }

    public static PluginManager pluginManager() { return game().pluginManager(); }
}
