package dev.belrirex.performancex.modules.monitor;

import dev.belrirex.performancex.core.hosting.SharedHostingDetector;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Locale;

/**
 * Machine facts for {@code /px monitor hardware}: CPU model and threads, physical RAM, OS and JVM.
 * Read once and cached; RAM and thread count come from {@link SharedHostingDetector}.
 */
public final class HardwareInfo {

    private static volatile HardwareInfo INSTANCE;

    public final String cpuModel;
    public final int    cpuThreads;
    /** Physical RAM in bytes; 0 or less when unknown. */
    public final long   physicalRamBytes;
    public final String osName;
    public final String jvmVersion;

    private HardwareInfo() {
        SharedHostingDetector hosting = SharedHostingDetector.get();
        cpuModel         = detectCpuModel();
        cpuThreads       = hosting.physicalCpuCount();
        physicalRamBytes = hosting.physicalRamMb() * 1024L * 1024L;
        osName           = System.getProperty("os.name", "unknown") + " "
                + System.getProperty("os.version", "") + " (" + System.getProperty("os.arch", "?") + ")";
        jvmVersion       = System.getProperty("java.version", "?") + " ("
                + System.getProperty("java.vendor", "?") + ")";
    }

    public static HardwareInfo get() {
        if (INSTANCE == null) {
            synchronized (HardwareInfo.class) {
                if (INSTANCE == null) INSTANCE = new HardwareInfo();
            }
        }
        return INSTANCE;
    }

    /** Linux reports the model in /proc/cpuinfo, Windows in PROCESSOR_IDENTIFIER; else the architecture. */
    private static String detectCpuModel() {
        Path cpuinfo = Paths.get("/proc/cpuinfo");
        if (Files.isReadable(cpuinfo)) {
            try {
                for (String line : Files.readAllLines(cpuinfo, StandardCharsets.UTF_8)) {
                    String lower = line.toLowerCase(Locale.ROOT);
                    if (lower.startsWith("model name") || lower.startsWith("hardware") || lower.startsWith("cpu model")) {
                        int colon = line.indexOf(':');
                        if (colon >= 0 && colon + 1 < line.length()) return line.substring(colon + 1).trim();
                    }
                }
            } catch (Exception ignored) { }
        }
        String win = System.getenv("PROCESSOR_IDENTIFIER");
        if (win != null && !win.isEmpty()) return win.trim();
        return System.getProperty("os.arch", "unknown");
    }

    /** Cuts {@code s} to at most {@code max} characters, ending with "…" when cut. */
    public static String truncate(String s, int max) {
        if (s == null) return "";
        if (s.length() <= max) return s;
        return s.substring(0, Math.max(0, max - 1)) + "…";
    }

    /** Bytes as GB with one decimal (e.g. "15.6 GB"), or MB below one GB. */
    public static String formatRam(long bytes) {
        double mb = bytes / (1024.0 * 1024.0);
        if (mb < 1024.0) return String.format(Locale.ROOT, "%.0f MB", mb);
        return String.format(Locale.ROOT, "%.1f GB", mb / 1024.0);
    }
}
