/*
 * Measures disk throughput by writing fileSize bytes in buffer-sized blocks to .bench/disk.bin
 * under the plugin data folder, syncing it to the device, and then reading it back. Each phase is
 * timed with System.nanoTime and reported as MB/s in the headline, with raw milliseconds in the
 * details. The file is deleted in a finally block whether the phases complete or throw.
 */
package dev.belrirex.performancex.modules.speedtest.probes;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.modules.speedtest.SpeedTestProbe;
import dev.belrirex.performancex.modules.speedtest.SpeedTestResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Locale;

import org.bukkit.configuration.ConfigurationSection;

/**
 * Times a sequential write + read of a fixed-size temp file inside the plugin
 * data folder. Numbers are intentionally simple — we want "is the disk slow?"
 * not a benchmark harness.
 */
public final class DiskProbe implements SpeedTestProbe {

    private static final int DEFAULT_BUFFER = 64 * 1024;
    private static final long DEFAULT_FILE_SIZE = 64L * 1024 * 1024; // 64 MiB

    private final PerformanceXPlugin plugin;
    private int buffer = DEFAULT_BUFFER;
    private long fileSize = DEFAULT_FILE_SIZE;

    public DiskProbe(PerformanceXPlugin plugin) { this.plugin = plugin; }

    @Override public String id() { return "disk"; }

    @Override
    public void configure(ConfigurationSection section) {
        if (section == null) return;
        // A null section keeps the current values; otherwise the buffer is floored at 4 KiB and
        // the file size at 1 MiB, so a configured 100 for either is raised to that minimum.
        buffer   = Math.max(4096, section.getInt   ("buffer_bytes", DEFAULT_BUFFER));
        fileSize = Math.max(1L << 20, section.getLong("file_size_bytes", DEFAULT_FILE_SIZE));
    }

    @Override
    public SpeedTestResult run() throws Exception {
        File dir = new File(plugin.getDataFolder(), ".bench");
        if (!dir.exists()) dir.mkdirs();
        File f = new File(dir, "disk.bin");
        try {
            byte[] payload = new byte[buffer];
            // The cast wraps, giving the repeating byte pattern 0..127, -128..-1 every 256 bytes.
            for (int i = 0; i < payload.length; i++) payload[i] = (byte) i;

            // Write phase.
            long t0 = System.nanoTime();
            try (FileOutputStream out = new FileOutputStream(f)) {
                long written = 0;
                while (written < fileSize) {
                    // The final write is cut short so the total lands exactly on fileSize; with a
                    // 64 KiB buffer and a 100000-byte file, the writes are 65536 and then 34464
                    // bytes.
                    int n = (int) Math.min(payload.length, fileSize - written);
                    out.write(payload, 0, n);
                    written += n;
                }
                // Syncing before the stream closes and the timer stops makes the write time
                // include pushing the data to the device, not just handing it to the OS.
                out.getFD().sync();
            }
            long writeNs = System.nanoTime() - t0;

            // Read phase.
            t0 = System.nanoTime();
            try (FileInputStream in = new FileInputStream(f)) {
                byte[] buf = new byte[buffer];
                while (in.read(buf) > 0) { /* discard */ }
            }
            long readNs = System.nanoTime() - t0;

            double writeMBs = mbPerSec(fileSize, writeNs);
            double readMBs  = mbPerSec(fileSize, readNs);
            return new SpeedTestResult(
                    String.format(Locale.ROOT,
                            "disk: write %.1f MB/s, read %.1f MB/s", writeMBs, readMBs),
                    "Wrote " + (fileSize / (1024 * 1024)) + " MB in "
                            + ms(writeNs) + "ms, read in " + ms(readNs) + "ms.");
        } finally {
            try { f.delete(); } catch (Throwable ignored) {}
        }
    }

    private static double mbPerSec(long bytes, long ns) {
        // Guards the division; 64 MiB over 500000000 ns gives 64 / 0.5 = 128.0, with 1 MiB used as
        // the MB unit.
        if (ns <= 0) return 0;
        double mb  = bytes / (1024.0 * 1024.0);
        double sec = ns / 1_000_000_000.0;
        return mb / sec;
    }

    /**
     * Truncates, so 1999999 ns becomes 1.
     */
    private static long ms(long ns) { return ns / 1_000_000L; }
}
