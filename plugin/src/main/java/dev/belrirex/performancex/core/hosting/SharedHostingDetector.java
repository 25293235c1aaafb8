package dev.belrirex.performancex.core.hosting;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Method;

/**
 * Detects CPU and memory limits once per JVM from cgroup files and the OS MXBean, and classifies
 * the host as containerized and/or shared.
 */
public final class SharedHostingDetector {

    // ------------------------------------------------------------------ //
    // Singleton
    // ------------------------------------------------------------------ //

    private static volatile SharedHostingDetector INSTANCE;

    /**
     * Double-checked locking on a volatile field: detection runs at most once, and the results
     * never follow later changes to cgroup limits.
     */
    public static SharedHostingDetector get() {
        if (INSTANCE == null) {
            synchronized (SharedHostingDetector.class) {
                if (INSTANCE == null) {
                    INSTANCE = new SharedHostingDetector();
                }
            }
        }
        return INSTANCE;
    }

    // ------------------------------------------------------------------ //
    // Computed state
    // ------------------------------------------------------------------ //

    private final int    physicalCpuCount;
    private final long   physicalRamMb;
    private final int    effectiveCpuCount;
    private final long   effectiveMaxHeapMb;
    private final boolean containerized;
    private final boolean sharedHosting;
    private final String cgroupVersion;
    private final String detectionNotes;

    // ------------------------------------------------------------------ //
    // Constructor (only called from singleton init)
    // ------------------------------------------------------------------ //

    private SharedHostingDetector() {
        physicalCpuCount = Runtime.getRuntime().availableProcessors();
        physicalRamMb    = detectPhysicalRamMb();

        long jvmMaxHeapMb = Runtime.getRuntime().maxMemory() / (1024 * 1024);

        // Try to read cgroup limits (only on Linux containers)
        CgroupInfo cg = readCgroupInfo();
        cgroupVersion = cg.version;

        // Effective CPU: cgroup quota / period, rounded up to at least 1, capped at physical
        int effCpu = physicalCpuCount;
        // Quota/period rounded up: 150000/100000 = 1.5 gives 2 cores, and 50000/100000 = 0.5 gives
        // 1. The result is never above physicalCpuCount.
        if (cg.cpuQuota > 0 && cg.cpuPeriod > 0) {
            double quotaCores = (double) cg.cpuQuota / (double) cg.cpuPeriod;
            effCpu = Math.max(1, (int) Math.ceil(quotaCores));
            effCpu = Math.min(effCpu, physicalCpuCount);
        }
        effectiveCpuCount = effCpu;

        // Effective max heap: if cgroup limit is lower than JVM heap, the real limit is lower
        long effMem = jvmMaxHeapMb;
        if (cg.memLimitBytes > 0) {
            long cgMemMb = cg.memLimitBytes / (1024 * 1024);
            // 1L << 20 MB is 1 TiB; limits at or above that are treated as unlimited, so the JVM
            // heap stays in effect.
            if (cgMemMb < (1L << 20)) { // not "unlimited" sentinel
                effMem = Math.min(jvmMaxHeapMb, cgMemMb);
            }
        }
        effectiveMaxHeapMb = effMem;

        // Detect containerization: both a cgroup is present AND limits are lower than physical
        boolean cgroupDetected = !"none".equals(cgroupVersion);
        boolean cpuConstrained = effectiveCpuCount < physicalCpuCount;
        // With 16384 MB physical RAM the threshold is 12288 MB. If RAM detection returned 0, this
        // is never true. Only a real cgroup memory limit counts, not v1's near-Long.MAX_VALUE
        // "unlimited" value.
        boolean memConstrained = cg.memLimitBytes > 0 && cg.memLimitBytes < Long.MAX_VALUE / 2
                && effectiveMaxHeapMb < (physicalRamMb * 0.75);
        // Without a detected cgroup ("none") the host is never containerized, and therefore never
        // shared hosting.
        containerized  = cgroupDetected && (cpuConstrained || memConstrained);

        // Shared hosting: containerized AND constrained
        sharedHosting = containerized && (effectiveCpuCount <= 2 || effectiveMaxHeapMb <= 2048);

        // Human-readable notes
        StringBuilder sb = new StringBuilder();
        sb.append("cgroup=").append(cgroupVersion);
        // The CPU note appears only when a numeric quota was read; a "max" quota leaves it out.
        if (cg.cpuQuota > 0) {
            sb.append(", cpu_quota=").append(cg.cpuQuota).append("/").append(cg.cpuPeriod)
              .append(" (≈").append(String.format("%.2f", (double) cg.cpuQuota / cg.cpuPeriod)).append(" cores)");
        }
        // The figure printed is the effective heap (the lower of heap and limit), not the raw
        // cgroup limit.
        if (cg.memLimitBytes > 0 && cg.memLimitBytes < Long.MAX_VALUE / 2) {
            sb.append(", mem_limit=").append(effectiveMaxHeapMb).append("MB");
        }
        detectionNotes = sb.toString();
    }

    // ------------------------------------------------------------------ //
    // Public getters
    // ------------------------------------------------------------------ //

    /** JVM-visible (physical) CPU count from Runtime.availableProcessors(). */
    public int physicalCpuCount() { return physicalCpuCount; }

    /** Total physical RAM in MB reported by OperatingSystemMXBean. */
    public long physicalRamMb() { return physicalRamMb; }

    /**
     * Effective CPU count: cgroup quota translated to core count, capped at
     * physical CPU count. Equals physicalCpuCount when no CPU quota is set.
     */
    public int effectiveCpuCount() { return effectiveCpuCount; }

    /**
     * Effective max heap in MB: the lower of JVM Xmx and cgroup memory limit.
     */
    public long effectiveMaxHeapMb() { return effectiveMaxHeapMb; }

    /** True when a cgroup CPU or memory limit is detected that is tighter than physical. */
    public boolean isContainerized() { return containerized; }

    /** True when containerized AND resources are clearly constrained (≤2 CPU or ≤2048 MB). */
    public boolean isSharedHosting() { return sharedHosting; }

    /** "v1", "v2", or "none". */
    public String cgroupVersion() { return cgroupVersion; }

    /** Short human-readable summary of what was detected. */
    public String detectionNotes() { return detectionNotes; }

    /**
     * Recommended async thread-pool size: effectiveCpuCount - 1, at least 1.
     */
    public int recommendedThreadPoolSize() {
        // 4 effective cores give 3 threads; 1 or 2 cores give 1.
        return Math.max(1, effectiveCpuCount - 1);
    }

    // ------------------------------------------------------------------ //
    // CgroupInfo helper (internal data class)
    // ------------------------------------------------------------------ //

    private static final class CgroupInfo {
        /**
         * Defaults mean "no cgroup, no CPU quota, no memory limit"; 100000 is only a placeholder
         * period until one is read.
         */
        String version      = "none";
        long   cpuQuota     = -1L;
        long   cpuPeriod    = 100_000L;
        long   memLimitBytes= -1L;
    }

    // ------------------------------------------------------------------ //
    // /sys/fs/cgroup reader
    // ------------------------------------------------------------------ //

    private static CgroupInfo readCgroupInfo() {
        CgroupInfo info = new CgroupInfo();

        // cgroup v2: single file /sys/fs/cgroup/cpu.max contains "quota period" or "max period"
        File cgroupV2 = new File("/sys/fs/cgroup/cpu.max");
        if (cgroupV2.exists()) {
            readCgroupV2(info);
            // Falls through to v1 only when the v2 file exists but nothing from it could be
            // parsed.
            if (!"none".equals(info.version)) return info;
        }

        // cgroup v1: separate files
        File cgroupV1Cpu = new File("/sys/fs/cgroup/cpu/cpu.cfs_quota_us");
        if (cgroupV1Cpu.exists()) {
            readCgroupV1(info);
        }

        return info;
    }

    private static void readCgroupV2(CgroupInfo info) {
        // CPU: /sys/fs/cgroup/cpu.max — format: "<quota|max> <period>"
        String cpuMax = readFirstLine("/sys/fs/cgroup/cpu.max");
        if (cpuMax != null) {
            // "200000 100000" splits into quota 200000 and period 100000, which is 2 cores.
            String[] parts = cpuMax.trim().split("\\s+");
            if (parts.length >= 2) {
                try {
                    // A "max" quota leaves cpuQuota at -1 (no limit) but still marks v2 as active.
                    if (!"max".equals(parts[0])) {
                        info.cpuQuota  = Long.parseLong(parts[0]);
                        info.cpuPeriod = Long.parseLong(parts[1]);
                        info.version   = "v2";
                    } else {
                        // quota = "max" means unlimited; still record that v2 is active
                        info.cpuPeriod = Long.parseLong(parts[1]);
                        info.version   = "v2";
                    }
                } catch (NumberFormatException ignored) {}
            }
        }
        // Memory: /sys/fs/cgroup/memory.max — either a number or "max"
        String memMax = readFirstLine("/sys/fs/cgroup/memory.max");
        // "max" leaves memLimitBytes at -1; a number also marks v2 even when cpu.max gave nothing.
        if (memMax != null && !"max".equals(memMax.trim())) {
            try {
                info.memLimitBytes = Long.parseLong(memMax.trim());
                info.version = "v2";
            } catch (NumberFormatException ignored) {}
        }
    }

    private static void readCgroupV1(CgroupInfo info) {
        String quotaStr  = readFirstLine("/sys/fs/cgroup/cpu/cpu.cfs_quota_us");
        String periodStr = readFirstLine("/sys/fs/cgroup/cpu/cpu.cfs_period_us");
        if (quotaStr != null && periodStr != null) {
            try {
                long quota  = Long.parseLong(quotaStr.trim());
                long period = Long.parseLong(periodStr.trim());
                // v1 reports -1 for no CPU limit; the version is recorded either way.
                if (quota > 0) {
                    info.cpuQuota  = quota;
                    info.cpuPeriod = period;
                    info.version   = "v1";
                } else {
                    info.version = "v1"; // no CPU limit
                }
            } catch (NumberFormatException ignored) {}
        }
        String memStr = readFirstLine("/sys/fs/cgroup/memory/memory.limit_in_bytes");
        if (memStr != null) {
            try {
                long limit = Long.parseLong(memStr.trim());
                // Long.MAX_VALUE signals "unlimited"
                if (limit > 0 && limit != Long.MAX_VALUE) {
                    info.memLimitBytes = limit;
                    // Does not overwrite a version already set by the CPU read.
                    if ("none".equals(info.version)) info.version = "v1";
                }
            } catch (NumberFormatException ignored) {}
        }
    }

    /**
     * Returns null for a missing or unreadable file and for an empty file; the reader is closed in
     * every case.
     */
    private static String readFirstLine(String path) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(new File(path)));
            return reader.readLine();
        } catch (IOException ignored) {
            return null;
        } finally {
            if (reader != null) {
                try { reader.close(); } catch (IOException ignored) {}
            }
        }
    }

    // ------------------------------------------------------------------ //
    // Physical RAM — uses reflection for com.sun.management.OperatingSystemMXBean
    // ------------------------------------------------------------------ //

    private static long detectPhysicalRamMb() {
        try {
            Object mxBean = ManagementFactory.getOperatingSystemMXBean();
            // com.sun.management.OperatingSystemMXBean has getTotalPhysicalMemorySize()
            Method m = Class.forName("com.sun.management.OperatingSystemMXBean")
                    .getMethod("getTotalPhysicalMemorySize");
            // The method is looked up on the exported interface; if access is refused, the
            // Throwable catch returns 0.
            m.setAccessible(true);
            Object result = m.invoke(mxBean);
            if (result instanceof Long) {
                // Bytes to MB: 17179869184 gives 16384.
                return (Long) result / (1024 * 1024);
            }
            return 0L;
        } catch (Throwable t) {
            // Method unavailable or inaccessible; silently return 0
            return 0L;
        }
    }
}
