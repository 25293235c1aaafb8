package dev.belrirex.performancex.core.perf;

import java.lang.reflect.Method;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.bukkit.Bukkit;
import org.bukkit.World;

/**
 * Reflection-based probes for Paper-only APIs, so there is no direct compile-time
 * dependency on Paper. Missing fast paths are reported as unavailable.
 */
public final class PaperFastPaths {

    private static final boolean PAPER;
    private static final Method GET_CHUNK_AT_ASYNC;
    private static final Method GET_ENTITY_BY_UUID;

    static {
        boolean paper = false;
        Method chunkAsync = null;
        Method entityByUuid = null;
        // Either config class marks the server as Paper. If both are absent, PAPER stays false and
        // no methods are looked up.
        try {
            Class.forName("com.destroystokyo.paper.PaperConfig");
            paper = true;
        } catch (ClassNotFoundException ignored) {
            try {
                Class.forName("io.papermc.paper.configuration.GlobalConfiguration");
                paper = true;
            } catch (ClassNotFoundException alsoIgnored) {
                // Not Paper
            }
        }
        if (paper) {
            try {
                // getMethod finds only public methods. Any lookup failure leaves the field null,
                // and the feature is then reported as unavailable.
                chunkAsync = World.class.getMethod("getChunkAtAsync", int.class, int.class);
            } catch (Throwable ignored) { /* not available */ }
            try {
                entityByUuid = Bukkit.class.getMethod("getEntity", UUID.class);
            } catch (Throwable ignored) { /* not available */ }
        }
        // The static finals are assigned once from locals, because the catch branches above could
        // not assign them directly.
        PAPER = paper;
        GET_CHUNK_AT_ASYNC = chunkAsync;
        GET_ENTITY_BY_UUID = entityByUuid;
    }

    private PaperFastPaths() {
    }

    public static boolean isPaper() {
        return PAPER;
    }

    public static boolean hasAsyncChunkLoading() {
        return GET_CHUNK_AT_ASYNC != null;
    }

    /**
     * @return the future returned by Paper's {@code World#getChunkAtAsync(int, int)},
     * or {@code null} if the method is not available, {@code world} is {@code null}
     * or the invocation failed.
     */
    public static java.util.concurrent.CompletableFuture<?> getChunkAtAsync(World world, int x, int z) {
        if (GET_CHUNK_AT_ASYNC == null || world == null) {
            return null;
        }
        try {
            // Any failure, including a result that is not a CompletableFuture, is caught below, so
            // callers must handle null rather than an exception.
            Object result = GET_CHUNK_AT_ASYNC.invoke(world, x, z);
            return (java.util.concurrent.CompletableFuture<?>) result;
        } catch (Throwable ignored) {
            return null;
        }
    }
}
