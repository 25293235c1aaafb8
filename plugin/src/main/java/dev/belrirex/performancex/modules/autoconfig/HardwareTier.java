package dev.belrirex.performancex.modules.autoconfig;

import dev.belrirex.performancex.core.hosting.SharedHostingDetector;
import dev.belrirex.performancex.modules.benchmark.BenchmarkReport;

/**
 * Hardware classification tiers for auto-configuration.
 *
 * <p>Combines {@link BenchmarkReport} data with {@link SharedHostingDetector} data
 * for container/panel detection.</p>
 */
public enum HardwareTier {
    /**
     * Order matters. ConfigPreset indexes six-entry arrays by ordinal, so constants must stay
     * weakest to strongest and number exactly six.
     */
    SHARED_HOSTING("Shared Hosting (Panel)", "&4"),
    POTATO("Potato (Minimal VPS)",            "&c"),
    BUDGET("Budget (Small VPS)",              "&6"),
    STANDARD("Standard (Dedicated)",          "&e"),
    HIGH_END("High-End (Premium)",            "&a"),
    ENTERPRISE("Enterprise (Beefy)",          "&2");

    private final String displayName;
    private final String color;

    HardwareTier(String displayName, String color) {
        this.displayName = displayName;
        this.color = color;
    }

    public String displayName() { return displayName; }
    public String color()       { return color; }

    /**
     * Classify hardware tier using benchmark data + shared hosting detection.
     *
     * <ol>
     *   <li>A {@code null} report yields {@link #STANDARD}.</li>
     *   <li>If {@link SharedHostingDetector} detects shared hosting →
     *       {@link #SHARED_HOSTING} (regardless of reported specs)</li>
     *   <li>Otherwise heap size, core count and disk write speed are matched
     *       against the thresholds below</li>
     * </ol>
     *
     * <ul>
     *   <li><b>ENTERPRISE</b>: 32GB+ heap, 12+ cores, disk write &gt;1000 MB/s</li>
     *   <li><b>HIGH_END</b>:   16GB+ heap, 8+ cores, disk write &gt;1000 MB/s</li>
     *   <li><b>STANDARD</b>:   8GB+ heap, 4+ cores, disk write &gt;100 MB/s</li>
     *   <li><b>BUDGET</b>:     4GB+ heap, 2+ cores, disk write &gt;100 MB/s</li>
     *   <li><b>POTATO</b>:     anything below</li>
     * </ul>
     */
    public static HardwareTier classify(BenchmarkReport report) {
        // A null report returns before the shared hosting check, so a shared host with no report
        // is classified STANDARD.
        if (report == null) return STANDARD;

        SharedHostingDetector detector = SharedHostingDetector.get();

        long ramMb;
        int cores;

        // In a container, heap and cores come from the detector. Disk speed always comes from the
        // report.
        if (detector.isContainerized()) {
            // In a container: use what the JVM actually has, not host physical RAM
            ramMb = detector.effectiveMaxHeapMb();
            cores = detector.effectiveCpuCount();
        } else {
            ramMb = report.jvmMaxHeapMb;
            cores = report.cpuCores;
        }

        double diskWrite = report.diskWriteMbps;

        // If shared hosting is detected, always classify as shared hosting
        if (detector.isSharedHosting()) return SHARED_HOSTING;

        // All three conditions must hold, otherwise the next tier is tried. With 64 GB, 16 cores
        // and a 500 MB/s disk, both >1000 checks fail and the result is STANDARD.
        if (ramMb >= 32768 && cores >= 12 && diskWrite > 1000) {
            return ENTERPRISE;
        } else if (ramMb >= 16384 && cores >= 8 && diskWrite > 1000) {
            return HIGH_END;
        } else if (ramMb >= 8192 && cores >= 4 && diskWrite > 100) {
            return STANDARD;
        } else if (ramMb >= 4096 && cores >= 2 && diskWrite > 100) {
            return BUDGET;
        } else {
            return POTATO;
        }
    }

    /**
     * Simplified tier classification from manual hardware input.
     */
    public static HardwareTier classifyManual(int ramGb, int cores, String diskType) {
        // If shared hosting detected, always shared hosting
        if (SharedHostingDetector.get().isSharedHosting()) return SHARED_HOSTING;

        double diskSpeed;
        // nvme at 2000 passes the >1000 checks. ssd at 400 caps at STANDARD. Any other value,
        // including null, caps at POTATO whatever the RAM and cores.
        if ("nvme".equalsIgnoreCase(diskType)) diskSpeed = 2000.0;
        else if ("ssd".equalsIgnoreCase(diskType)) diskSpeed = 400.0;
        else diskSpeed = 50.0; // hdd or unknown

        // The long cast happens before multiplying, so huge inputs cannot overflow int. 32 GB
        // gives exactly 32768 and meets the ENTERPRISE threshold.
        long ramMb = (long) ramGb * 1024L;

        if (ramMb >= 32768 && cores >= 12 && diskSpeed > 1000) {
            return ENTERPRISE;
        } else if (ramMb >= 16384 && cores >= 8 && diskSpeed > 1000) {
            return HIGH_END;
        } else if (ramMb >= 8192 && cores >= 4 && diskSpeed > 100) {
            return STANDARD;
        } else if (ramMb >= 4096 && cores >= 2 && diskSpeed > 100) {
            return BUDGET;
        } else {
            return POTATO;
        }
    }
}
