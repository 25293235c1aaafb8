package dev.belrirex.performancex.sponge;

import org.spongepowered.plugin.PluginContainer;

/**
 * Holds a reference to the running Sponge server and the plugin container,
 * so they are reachable without passing them through every call chain.
 */
public final class SpongeServerHolder {

    private static volatile Object server;
    private static volatile PluginContainer container;

    private SpongeServerHolder() {}

    /**
     * Store the active server instance and its owning plugin's container.
     *
     * @param server    the server instance
     * @param container the PerformanceX {@link PluginContainer}
     */
    public static void set(Object server,
                           PluginContainer container) {
        // Each field is volatile on its own. A reader between these two writes can see the new
        // server with the old container.
        SpongeServerHolder.server = server;
        SpongeServerHolder.container = container;
    }

    /** Clear stored references. */
    public static void clear() {
        // Clearing server first makes isAvailable false before the container is gone.
        server = null;
        container = null;
    }

    /** @return the stored server instance, or {@code null} if none is set */
    public static Object getServer() { return server; }

    /** @return the stored plugin container, or {@code null} if none is set */
    public static PluginContainer getContainer() { return container; }

    /** @return {@code true} if a server is currently set */
    public static boolean isAvailable() { return server != null; }
}
