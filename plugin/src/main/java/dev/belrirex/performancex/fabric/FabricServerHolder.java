package dev.belrirex.performancex.fabric;

/**
 * PerformanceX — single-point accessor for the Minecraft server.
 *
 * <p>Stores the server as a raw {@code Object}.</p>
 */
public final class FabricServerHolder {

    /**
     * volatile so a server set on one thread is seen by others. Null before set and after clear.
     */
    private static volatile Object server;

    private FabricServerHolder() {}

    static void set(Object s) { server = s; }
    static void clear()       { server = null; }

    public static Object get()        { return server; }
    public static boolean isAvailable() { return server != null; }
}
