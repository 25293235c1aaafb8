/*
 * Mutable holder that runSuite fills phase by phase and analyzeReport completes; rate fields that
 * are never set stay 0, which analyzeReport's checks treat as not measured.
 */
package dev.belrirex.performancex.modules.benchmark;

import java.util.ArrayList;
import java.util.List;

/**
 * Results of a full benchmark suite run.
 */
public final class BenchmarkReport {

    public long cpuSingleOpsPerSec;
    public long cpuMultiOpsPerSec;
    public int cpuCores;

    public double ramWriteMbps;
    public double ramReadMbps;

    public long jvmMaxHeapMb;
    public long jvmUsedHeapMb;

    public double diskWriteMbps;
    public double diskReadMbps;
    public long diskTestSizeMb;

    public double downloadMbps;
    public double uploadMbps;
    public String networkError;

    public int estimatedPlayers;
    public String bottleneck;
    /**
     * Starts empty; analyzeReport always leaves at least one entry.
     */
    public List<String> recommendations = new ArrayList<>();

    public long durationMs;
    public long timestampMs;
    public boolean quick;
}
