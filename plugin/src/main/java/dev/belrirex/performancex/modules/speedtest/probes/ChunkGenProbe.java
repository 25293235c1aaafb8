package dev.belrirex.performancex.modules.speedtest.probes;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.modules.speedtest.SpeedTestProbe;
import dev.belrirex.performancex.modules.speedtest.SpeedTestResult;

import java.util.Locale;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;

/**
 * Generates N random chunks in the named world (or the first loaded world
 * if none given) and measures total wall time.
 *
 * <p>Generation runs on the world's region thread via the plugin scheduler's
 * {@code runAtRegion}. The probe itself blocks the calling thread on a
 * {@link CountDownLatch} so the measurement is wall-clock realistic.</p>
 */
public final class ChunkGenProbe implements SpeedTestProbe {

    private static final int DEFAULT_CHUNKS = 8;
    private static final int DEFAULT_RANGE_BLOCKS = 20_000_000; // total span, centred on 0
    private static final long DEFAULT_TIMEOUT_SECONDS = 60L;

    private final PerformanceXPlugin plugin;
    private int chunks = DEFAULT_CHUNKS;
    private int rangeBlocks = DEFAULT_RANGE_BLOCKS;
    private long timeoutSeconds = DEFAULT_TIMEOUT_SECONDS;
    private String preferredWorld = null;

    public ChunkGenProbe(PerformanceXPlugin plugin) { this.plugin = plugin; }

    @Override public String id() { return "chunkgen"; }

    @Override
    public void configure(ConfigurationSection section) {
        if (section == null) return;
        chunks = Math.max(1, section.getInt("chunks", DEFAULT_CHUNKS));
        // The floor of 1000 keeps rangeBlocks / 16 at 62 or more, so nextInt always gets a
        // positive bound.
        rangeBlocks = Math.max(1000, section.getInt("range_blocks", DEFAULT_RANGE_BLOCKS));
        timeoutSeconds = Math.max(5L, section.getLong("timeout_seconds", DEFAULT_TIMEOUT_SECONDS));
        preferredWorld = section.getString("world", null);
    }

    @Override
    public SpeedTestResult run() throws Exception {
        // Checked first because resolveWorld falls back to get(0), which would throw on an empty
        // list.
        if (Bukkit.getWorlds().isEmpty()) {
            return new SpeedTestResult("chunkgen: no worlds loaded", "");
        }
        World world = resolveWorld();
        if (world == null) {
            return new SpeedTestResult("chunkgen: configured world not loaded", "");
        }

        Random rng = new Random();
        // Copied so that a reload during the run cannot make the latch count differ from the
        // divisor.
        int localChunks = chunks;
        long t0 = System.nanoTime();
        CountDownLatch latch = new CountDownLatch(localChunks);
        for (int i = 0; i < localChunks; i++) {
            // Keep coordinates modest so we don't hit the world border.
            int cx = (rng.nextInt(rangeBlocks / 16)) - (rangeBlocks / 32);
            int cz = (rng.nextInt(rangeBlocks / 16)) - (rangeBlocks / 32);
            // Region schedule takes a Location; any block inside the chunk works.
            plugin.scheduler().runAtRegion(
                    world.getBlockAt(cx * 16, 64, cz * 16).getLocation(),
                    new Runnable() {
                        @Override public void run() {
                            try {
                                Chunk c = world.getChunkAt(cx, cz);
                                // Force generation.
                                c.load(true);
                                // Unload again so we don't accumulate.
                                world.unloadChunk(cx, cz, false);
                            } catch (Throwable ignored) {
                                // Probe should never throw — keep counting.
                            } finally {
                                // Counted in finally, so a failed chunk still releases the latch
                                // instead of forcing a wait for the full timeout.
                                latch.countDown();
                            }
                        }
                    });
        }
        // On timeout the result returns at once; tasks that are still queued run anyway.
        if (!latch.await(timeoutSeconds, TimeUnit.SECONDS)) {
            return new SpeedTestResult(
                    "chunkgen: timed out after " + timeoutSeconds + "s", "");
        }
        long elapsed = System.nanoTime() - t0;
        // Average wall time per chunk, scheduling included: 8 chunks in 400 ms give 50.0 ms/chunk.
        double avgMs = (elapsed / 1_000_000.0) / localChunks;
        return new SpeedTestResult(
                String.format(Locale.ROOT, "chunkgen: %.1f ms/chunk avg over %d chunks",
                        avgMs, localChunks),
                "Generated in world " + world.getName() + ".");
    }

    private World resolveWorld() {
        if (preferredWorld != null && !preferredWorld.isEmpty()) {
            World w = Bukkit.getWorld(preferredWorld);
            if (w != null) return w;
        }
        return Bukkit.getWorlds().get(0);
    }
}
