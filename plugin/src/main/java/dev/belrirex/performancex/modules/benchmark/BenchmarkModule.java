/*
 * Measures the host's CPU, heap memory, disk and network throughput on a background thread, then
 * turns the figures into a player estimate, a bottleneck and advice. start claims the single
 * running flag and hands off to runSuite. runSuite always runs the CPU and RAM phases and, unless
 * quick, the disk, download and upload phases, filling one BenchmarkReport and sending a progress
 * line per phase. analyzeReport reads the finished measurements, so it must run after every phase;
 * sendResults then prints the report. Settings are read on enable and on reload, falling back to
 * the current field values.
 */
package dev.belrirex.performancex.modules.benchmark;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.Msg;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.module.AbstractModule;
import dev.belrirex.performancex.modules.benchmark.commands.BenchmarkSubcommand;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * Runs a comprehensive server benchmark: CPU, RAM, disk I/O, and network.
 *
 * <p>The suite runs in an async thread and each phase reports its progress to
 * the command sender as it completes. Results are summarized with actionable
 * recommendations based on the hardware bottlenecks detected.</p>
 */
public final class BenchmarkModule extends AbstractModule {

    /**
     * Serves as both the module id and the key passed to the config manager in readConfig.
     */
    public static final String ID = "benchmark";

    /**
     * Keeps suites from overlapping: start sets it by compare-and-set, and only runSuite's finally
     * block clears it, so a failed suite still frees it.
     */
    private final AtomicBoolean running = new AtomicBoolean(false);
    /**
     * Replaced only when a suite gets through analysis; it stays null until then, and a failed run
     * leaves the previous report in place.
     */
    private volatile BenchmarkReport lastReport;
    /**
     * Volatile because start writes it on the caller's thread and runSuite clears it on the async
     * thread.
     */
    private volatile CommandSender currentRequester;

    /**
     * The constructor values act as defaults: readConfig passes each current value as the
     * fallback, so a missing key keeps it.
     */
    private int cpuTestSeconds;
    private int ramTestMb;
    private long diskTestMb;
    /**
     * Held as a long so the byte total in runDiskTest is computed in long arithmetic.
     */
    private int netTestBytes;
    private String downloadUrl;
    private String uploadUrl;
    private int networkTimeoutMs;

    public BenchmarkModule(PerformanceXPlugin plugin) {
        super(plugin);
        this.cpuTestSeconds = 5;
        this.ramTestMb = 256;
        this.diskTestMb = 128;
        // Caps the bytes read by the download test; the upload test sends half of it, e.g.
        // 12,500,000 bytes for the default.
        this.netTestBytes = 25_000_000;
        this.downloadUrl = "https://speed.cloudflare.com/__down?bytes=25000000";
        this.uploadUrl = "https://speed.cloudflare.com/__up";
        this.networkTimeoutMs = 30_000;
    }

    @Override public String id() { return ID; }
    @Override public String displayName() { return "Benchmark"; }

    @Override
    protected void onEnable() throws Exception {
        // Config is loaded before the subcommand is registered, so a benchmark started through it
        // uses the configured sizes.
        readConfig();
        if (plugin.rootCommand() != null) {
            plugin.rootCommand().register(new BenchmarkSubcommand(this));
        }
    }

    @Override
    protected void onDisable() throws Exception {
        if (plugin.rootCommand() != null) {
            plugin.rootCommand().unregister("benchmark");
        }
    }

    @Override
    public void reload() {
        readConfig();
    }

    /**
     * Each key is read with its current value as the default, then passed through the validator
     * with that same value as the fallback; the two URLs skip validation.
     */
    private void readConfig() {
        FileConfiguration cfg = plugin.configManager().getModuleConfig(ID);
        ConfigValidator v = new ConfigValidator(plugin.getLogger(), ID);
        this.cpuTestSeconds = v.positiveInt("cpu-test-seconds",
                cfg.getInt("cpu-test-seconds", cpuTestSeconds), cpuTestSeconds);
        this.ramTestMb = v.positiveInt("ram-test-mb",
                cfg.getInt("ram-test-mb", ramTestMb), ramTestMb);
        this.diskTestMb = v.positiveLong("disk-test-mb",
                cfg.getLong("disk-test-mb", diskTestMb), diskTestMb);
        this.netTestBytes = v.positiveInt("network-test-bytes",
                cfg.getInt("network-test-bytes", netTestBytes), netTestBytes);
        this.downloadUrl = cfg.getString("download-url", downloadUrl);
        this.uploadUrl = cfg.getString("upload-url", uploadUrl);
        this.networkTimeoutMs = v.positiveInt("network-timeout-ms",
                cfg.getInt("network-timeout-ms", networkTimeoutMs), networkTimeoutMs);
    }

    public boolean isRunning() {
        return running.get();
    }

    public BenchmarkReport getLastReport() {
        return lastReport;
    }

    // ------------------------------------------------------------------------
    // Run
    // ------------------------------------------------------------------------

    /**
     * Starts an asynchronous benchmark suite.
     *
     * @param requester the sender to receive progress and results
     * @param quick     true to run only CPU + RAM (skip disk & network)
     * @return true if started, false if one was already in progress
     */
    public boolean start(CommandSender requester, boolean quick) {
        // Only one caller can flip false to true; a second start during a run returns false and
        // leaves currentRequester untouched.
        if (!running.compareAndSet(false, true)) {
            return false;
        }
        this.currentRequester = requester;
        // The whole suite runs off the calling thread; the CPU phase alone takes about twice
        // cpuTestSeconds, because the single- and multi-thread loops run one after the other.
        plugin.scheduler().runAsync(() -> runSuite(requester, quick));
        return true;
    }

    private void runSuite(CommandSender requester, boolean quick) {
        try {
            BenchmarkReport report = new BenchmarkReport();
            report.timestampMs = System.currentTimeMillis();
            report.quick = quick;

            // Sets the denominator of the "[n/total]" progress labels: 2 phases for quick runs, 5
            // for full runs.
            int total = quick ? 2 : 5;
            send(requester, "§eStarting " + (quick ? "quick" : "full") + " benchmark...");

            // [1] CPU
            send(requester, "§7[1/" + total + "] §eTesting CPU...");
            int cores = Runtime.getRuntime().availableProcessors();
            report.cpuCores = cores;
            long singleOps = runCpuSingle();
            report.cpuSingleOpsPerSec = singleOps;
            long multiOps = runCpuMulti(cores);
            report.cpuMultiOpsPerSec = multiOps;
            send(requester, "§aCPU §8| §fSingle: " + fmtOps(singleOps)
                    + " §8| §fMulti: " + fmtOps(multiOps) + " §8| §f" + cores + " cores");

            // [2] RAM
            send(requester, "§7[2/" + total + "] §eTesting RAM...");
            double[] ramResult = runRamTest();
            double ramWrite = ramResult[0];
            double ramRead = ramResult[1];
            report.ramWriteMbps = ramWrite;
            report.ramReadMbps = ramRead;

            // Heap is sampled right after the RAM test has dropped its array and requested a
            // collection, so the test buffer does not inflate the used figure.
            long maxMem = Runtime.getRuntime().maxMemory();
            long totalMem = Runtime.getRuntime().totalMemory();
            long freeMem = Runtime.getRuntime().freeMemory();
            // Converts bytes to MB by integer division, e.g. 4,294,967,296 bytes becomes 4096.
            long maxMb = maxMem / (1024L * 1024L);
            long usedMb = (totalMem - freeMem) / (1024L * 1024L);
            report.jvmMaxHeapMb = maxMb;
            report.jvmUsedHeapMb = usedMb;
            send(requester, "§aRAM §8| §fWrite: " + fmt1(ramWrite)
                    + " MB/s §8| §fRead: " + fmt1(ramRead)
                    + " MB/s §8| §fHeap: " + usedMb + "/" + maxMb + " MB");

            if (!quick) {
                // [3] Disk
                send(requester, "§7[3/" + total + "] §eTesting disk...");
                double[] diskResult = runDiskTest();
                double diskWrite = diskResult[0];
                double diskRead = diskResult[1];
                report.diskWriteMbps = diskWrite;
                report.diskReadMbps = diskRead;
                report.diskTestSizeMb = diskTestMb;
                send(requester, "§aDisk §8| §fWrite: " + fmt1(diskWrite)
                        + " MB/s §8| §fRead: " + fmt1(diskRead) + " MB/s");

                // [4] Download
                send(requester, "§7[4/" + total + "] §eTesting network (download)...");
                // [5] Upload
                send(requester, "§7[5/" + total + "] §eTesting network (upload)...");
                // Both network tests share one try block: if download throws, upload is skipped,
                // both rates stay 0, and the message goes to networkError, which sendResults shows
                // instead of rates.
                try {
                    double downMbps = runDownloadTest();
                    report.downloadMbps = downMbps;
                    double upMbps = runUploadTest();
                    report.uploadMbps = upMbps;
                    send(requester, "§aNetwork §8| §fDown: " + fmt1(downMbps)
                            + " Mbps §8| §fUp: " + fmt1(upMbps) + " Mbps");
                } catch (IOException e) {
                    report.networkError = e.getMessage();
                    send(requester, "§cNetwork test failed: " + e.getMessage());
                }
            }

            // lastReport is assigned only after analysis and the duration are set, so
            // getLastReport hands out a finished report.
            analyzeReport(report);
            report.durationMs = System.currentTimeMillis() - report.timestampMs;
            lastReport = report;
            sendResults(requester, report);

        } catch (Exception e) {
            // Any other exception ends the suite with a message to the requester and a severe log
            // line; no report is stored.
            send(requester, "§cBenchmark failed: " + e.getMessage());
            plugin.getLogger().severe("[Benchmark] Suite threw an unexpected exception: " + e);
        } finally {
            // Runs on success and on failure, so a new benchmark can always start once this one
            // ends.
            running.set(false);
            currentRequester = null;
        }
    }

    // ------------------------------------------------------------------------
    // CPU Test
    // ------------------------------------------------------------------------

    private long runCpuSingle() {
        // Counts loop passes against a wall-clock deadline and divides by the duration: e.g.
        // 150,000,000 passes over 5 seconds gives 30,000,000 per second.
        long endTime = System.currentTimeMillis() + cpuTestSeconds * 1000L;
        long iterations = 0;
        double acc = 0;
        double x = 0;
        while (System.currentTimeMillis() < endTime) {
            acc += Math.sin(x) * Math.cos(x) + Math.sqrt(Math.abs(x) + 1.0);
            x += 0.001;
            iterations++;
        }
        // Reads acc, so the accumulated arithmetic has an observable use.
        if (acc == Double.MIN_VALUE) {
            plugin.getLogger().fine("cpu acc=" + acc);
        }
        return iterations / cpuTestSeconds;
    }

    /**
     * Starts one thread per core, each running the same timed loop and writing only its own slot.
     * It joins all of them before summing, so the result is total passes per second, e.g. 4
     * threads at 28,000,000 each give 112,000,000.
     */
    private long runCpuMulti(int cores) {
        long[] results = new long[cores];
        Thread[] threads = new Thread[cores];
        for (int i = 0; i < cores; i++) {
            final int idx = i;
            threads[i] = new Thread(() -> {
                long endTime = System.currentTimeMillis() + cpuTestSeconds * 1000L;
                long iterations = 0;
                double acc = 0;
                double x = 0;
                while (System.currentTimeMillis() < endTime) {
                    acc += Math.sin(x) * Math.cos(x) + Math.sqrt(Math.abs(x) + 1.0);
                    x += 0.001;
                    iterations++;
                }
                if (acc == Double.MIN_VALUE) {
                    plugin.getLogger().fine("cpu-mt acc=" + acc);
                }
                results[idx] = iterations / cpuTestSeconds;
            }, "benchmark-cpu-" + i);
        }
        for (Thread t : threads) t.start();
        for (Thread t : threads) {
            // On interrupt the flag is restored and the loop moves on to the next join; a thread
            // not joined may still hold 0 in its slot when the results are summed.
            try { t.join(); } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        long total = 0;
        for (long r : results) total += r;
        return total;
    }

    // ------------------------------------------------------------------------
    // RAM Test
    // ------------------------------------------------------------------------

    private double[] runRamTest() {
        // The size is computed in int arithmetic, e.g. 256 MB gives 268,435,456 bytes.
        int bytes = ramTestMb * 1024 * 1024;
        byte[] arr = new byte[bytes];

        // Write
        long writeStart = System.nanoTime();
        for (int i = 0; i < bytes; i++) {
            arr[i] = (byte) (i & 0xFF);
        }
        long writeNs = System.nanoTime() - writeStart;

        // Read
        long readStart = System.nanoTime();
        // Summing the bytes gives the read loop an observable result.
        long sink = 0;
        for (int i = 0; i < bytes; i++) {
            sink += arr[i];
        }
        long readNs = System.nanoTime() - readStart;
        if (sink == Long.MIN_VALUE) {
            plugin.getLogger().fine("ram sink=" + sink);
        }
        // Drops the buffer and requests a collection, so the heap figures sampled next in runSuite
        // exclude it.
        arr = null;
        System.gc();

        // Rate is MB divided by milliseconds, times 1000: e.g. 256 MB written in 40,000,000 ns (40
        // ms) gives 256,000 / 40 = 6,400 MB/s.
        double writeMbps = (ramTestMb * 1_000.0) / (writeNs / 1_000_000.0);
        double readMbps = (ramTestMb * 1_000.0) / (readNs / 1_000_000.0);
        return new double[] { writeMbps, readMbps };
    }

    // ------------------------------------------------------------------------
    // Disk Test
    // ------------------------------------------------------------------------

    private double[] runDiskTest() throws IOException {
        // The scratch file lives in a ".bench" folder under the plugin data folder; mkdirs reports
        // nothing if the folder already exists.
        File dir = new File(plugin.getDataFolder(), ".bench");
        dir.mkdirs();
        File file = new File(dir, "benchmark.bin");

        int bufSize = 64 * 1024;
        byte[] buf = new byte[bufSize];
        // One patterned 64 KiB buffer is reused for every write.
        for (int i = 0; i < bufSize; i++) buf[i] = (byte) (i & 0xFF);

        long totalBytes = diskTestMb * 1024L * 1024L;

        // Write
        FileOutputStream fos = null;
        FileDescriptor fd = null;
        double writeMbps;
        try {
            fos = new FileOutputStream(file);
            fd = fos.getFD();
            long writeStart = System.nanoTime();
            long written = 0;
            // Writes in 64 KiB chunks and trims the last chunk, so exactly totalBytes are written;
            // the default 128 MB is 2,048 full chunks.
            while (written < totalBytes) {
                long remaining = totalBytes - written;
                int chunk = (int) Math.min((long) bufSize, remaining);
                fos.write(buf, 0, chunk);
                written += chunk;
            }
            // sync forces the data to the device before the timer stops, so the write rate
            // includes the flush rather than only page-cache copies.
            fd.sync();
            long writeNs = System.nanoTime() - writeStart;

            writeMbps = (diskTestMb * 1_000.0) / (writeNs / 1_000_000.0);
        } finally {
            if (fos != null) {
                try { fos.close(); } catch (IOException e) { /* ignore */ }
            }
        }

        // Read
        FileInputStream fis = null;
        double readMbps;
        try {
            fis = new FileInputStream(file);
            byte[] readBuf = new byte[bufSize];
            long sink = 0;
            long readStart = System.nanoTime();
            int n;
            // Reads until end of file; the rate below uses the configured size, not the count of
            // bytes read.
            while ((n = fis.read(readBuf)) != -1) {
                for (int i = 0; i < n; i++) sink += readBuf[i];
            }
            long readNs = System.nanoTime() - readStart;
            if (sink == Long.MIN_VALUE) {
                plugin.getLogger().fine("disk sink=" + sink);
            }

            readMbps = (diskTestMb * 1_000.0) / (readNs / 1_000_000.0);
        } finally {
            if (fis != null) {
                try { fis.close(); } catch (IOException e) { /* ignore */ }
            }
        }
        // The file is deleted only when both phases finish; an IOException above propagates to
        // runSuite's catch instead.
        file.delete();
        return new double[] { writeMbps, readMbps };
    }

    // ------------------------------------------------------------------------
    // Network Test
    // ------------------------------------------------------------------------

    private double runDownloadTest() throws IOException {
        HttpURLConnection conn = null;
        InputStream in = null;
        try {
            conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(networkTimeoutMs);
            conn.setReadTimeout(networkTimeoutMs);
            conn.setDoInput(true);

            // Timing starts before getInputStream, so connecting and receiving the response
            // headers count toward the elapsed time.
            long startNs = System.nanoTime();
            in = conn.getInputStream();
            byte[] buf = new byte[64 * 1024];
            long totalRead = 0;
            int n;
            while ((n = in.read(buf)) != -1) {
                totalRead += n;
                // Stops once the cap is reached but counts the whole last chunk, so totalRead can
                // exceed netTestBytes by less than 64 KiB. A shorter body ends at end-of-stream,
                // and the rate uses the actual count.
                if (totalRead >= netTestBytes) break;
            }
            long elapsedNs = System.nanoTime() - startNs;

            return toMbps(totalRead, elapsedNs);
        } finally {
            if (in != null) {
                try { in.close(); } catch (IOException e) { /* ignore */ }
            }
            if (conn != null) {
                try { conn.disconnect(); } catch (Throwable t) { /* ignore */ }
            }
        }
    }

    private double runUploadTest() throws IOException {
        // Random bytes fill the upload payload, which is half the download size.
        int uploadBytes = netTestBytes / 2;
        byte[] payload = new byte[uploadBytes];
        new Random().nextBytes(payload);

        HttpURLConnection conn = null;
        OutputStream out = null;
        InputStream in = null;
        try {
            conn = (HttpURLConnection) new URL(uploadUrl).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(networkTimeoutMs);
            conn.setReadTimeout(networkTimeoutMs);
            conn.setDoOutput(true);
            // Fixed-length streaming sends the body with a Content-Length header instead of
            // buffering it all before sending.
            conn.setFixedLengthStreamingMode(uploadBytes);
            conn.setRequestProperty("Content-Type", "application/octet-stream");

            long startNs = System.nanoTime();
            out = conn.getOutputStream();
            int bufSize = 64 * 1024;
            int offset = 0;
            while (offset < uploadBytes) {
                int chunk = Math.min(bufSize, uploadBytes - offset);
                out.write(payload, offset, chunk);
                offset += chunk;
            }
            out.flush();

            // Wait for response
            int code = conn.getResponseCode();
            long elapsedNs = System.nanoTime() - startNs;

            // Status codes from 200 through 499 count as a completed upload; anything below 200 or
            // at 500 and above raises an IOException that runSuite reports as a network error.
            if (code < 200 || code >= 500) {
                throw new IOException("Upload returned HTTP " + code);
            }

            return toMbps(uploadBytes, elapsedNs);
        } finally {
            if (out != null) {
                try { out.close(); } catch (IOException e) { /* ignore */ }
            }
            if (in != null) {
                try { in.close(); } catch (IOException e) { /* ignore */ }
            }
            if (conn != null) {
                try { conn.disconnect(); } catch (Throwable t) { /* ignore */ }
            }
        }
    }

    // mbps = bytes * 8 / seconds / 1e6
    private static double toMbps(long bytes, long elapsedNs) {
        // Worked case: 25,000,000 bytes in 2 s is 200,000,000 bits, divided by 2,000,000, giving
        // 100 Mbps.
        double seconds = elapsedNs / 1e9;
        return (bytes * 8.0) / (seconds * 1e6);
    }

    // ------------------------------------------------------------------------
    // Analysis
    // ------------------------------------------------------------------------

    private void analyzeReport(BenchmarkReport r) {
        // Estimated players
        int cpuPlayers = (int) Math.max(10, Math.min(500, r.cpuSingleOpsPerSec / 500_000));
        // CPU capacity above is the single-thread score divided by 500,000 and clamped to 10–500,
        // e.g. 30,000,000 gives 60. Free heap here is max minus used.
        long freeHeap = r.jvmMaxHeapMb - r.jvmUsedHeapMb;
        // Reserves 256 MB, then allows one player per 100 MB, with at least 1: 3072 MB free gives
        // (3072 - 256) / 100 = 28. Network capacity below converts Mbps to bytes per second
        // (×125,000) and divides by 50,000; an upload of 0 from a quick or failed run gives 9999,
        // so the network never limits.
        int ramPlayers = (int) Math.max(1, (freeHeap - 256) / 100);
        // ~50KB/s per player at average Minecraft gameplay
        int netPlayers = r.uploadMbps > 0
                ? (int) ((r.uploadMbps * 125_000) / 50_000)
                : 9999;

        // The estimate is the smallest capacity; with the examples above (60 CPU, 28 RAM, 9999
        // network) it is 28 and the bottleneck is RAM.
        r.estimatedPlayers = Math.min(cpuPlayers, Math.min(ramPlayers, netPlayers));

        // Ties go to CPU first, then RAM; Network is chosen only when its capacity is strictly
        // below both others.
        if (cpuPlayers <= ramPlayers && cpuPlayers <= netPlayers) {
            r.bottleneck = "CPU";
        } else if (ramPlayers < cpuPlayers && ramPlayers <= netPlayers) {
            r.bottleneck = "RAM";
        } else {
            r.bottleneck = "Network";
        }

        // Recommendations
        if (r.cpuSingleOpsPerSec < 20_000_000) {
            // Below 20,000,000 counts as low and 20,000,000–59,999,999 as moderate; 60,000,000 or
            // more adds no CPU note.
            r.recommendations.add("CPU single-thread score is low. Consider a higher clock-speed CPU or reducing plugin count.");
        } else if (r.cpuSingleOpsPerSec < 60_000_000) {
            r.recommendations.add("CPU single-thread is moderate. Good for small-to-medium servers.");
        }
        // Uses the same free-heap figure as the RAM capacity estimate.
        if (freeHeap < 512) {
            r.recommendations.add("Less than 512 MB heap free. Increase -Xmx or add more physical RAM.");
        }
        // The greater-than-zero check skips quick runs, whose disk rate stays 0; 100 MB/s or more
        // adds no note.
        if (r.diskWriteMbps > 0 && r.diskWriteMbps < 30) {
            r.recommendations.add("Disk write speed is below 30 MB/s (HDD?). An SSD would improve world saves significantly.");
        } else if (r.diskWriteMbps >= 30 && r.diskWriteMbps < 100) {
            r.recommendations.add("Disk write speed suggests HDD or slow SSD. Consider NVMe for better performance under load.");
        }
        // A rate of 0 from a quick run or a failed network test adds no upload note.
        if (r.uploadMbps > 0 && r.uploadMbps < 50) {
            r.recommendations.add("Upload speed is below 50 Mbps. High player counts may experience lag spikes.");
        }
        if (r.ramWriteMbps > 0 && r.ramWriteMbps < 5000) {
            r.recommendations.add("RAM throughput is below average. GC pauses may be longer than expected.");
        }
        // Guarantees the list printed by sendResults has at least one line.
        if (r.recommendations.isEmpty()) {
            r.recommendations.add("No major bottlenecks detected. Server hardware looks solid.");
        }
    }

    // ------------------------------------------------------------------------
    // Output
    // ------------------------------------------------------------------------

    public void sendResults(CommandSender sender, BenchmarkReport r) {
        // A null sender is ignored, so callers can pass a requester that may have gone away.
        if (sender == null) return;
        sender.sendMessage(Msg.header("Benchmark Results"));

        sender.sendMessage(Msg.row("CPU",
                "§fSingle: §e" + fmtOps(r.cpuSingleOpsPerSec) + " §7ops/s "
                + "§8│ §fMulti: §e" + fmtOps(r.cpuMultiOpsPerSec) + " §7ops/s "
                + "§8│ §e" + r.cpuCores + " §7cores"));

        sender.sendMessage(Msg.row("RAM",
                "§fWrite: §e" + fmt1(r.ramWriteMbps) + " §7MB/s "
                + "§8│ §fRead: §e" + fmt1(r.ramReadMbps) + " §7MB/s "
                + "§8│ §e" + r.jvmUsedHeapMb + "§7/§e" + r.jvmMaxHeapMb + " §7MB heap"));

        // Quick runs print "Skipped" from the flag alone, whatever values the disk and network
        // fields hold.
        if (r.quick) {
            sender.sendMessage(Msg.row("Disk", "§7Skipped"));
            sender.sendMessage(Msg.row("Network", "§7Skipped"));
        } else {
            sender.sendMessage(Msg.row("Disk",
                    "§fWrite: §e" + fmt1(r.diskWriteMbps) + " §7MB/s "
                    + "§8│ §fRead: §e" + fmt1(r.diskReadMbps) + " §7MB/s"));
            if (r.networkError != null) {
                sender.sendMessage(Msg.row("Network", "§cError: " + r.networkError));
            } else {
                sender.sendMessage(Msg.row("Network",
                        "§fDown: §e" + fmt1(r.downloadMbps) + " §7Mbps "
                        + "§8│ §fUp: §e" + fmt1(r.uploadMbps) + " §7Mbps"));
            }
        }

        sender.sendMessage(Msg.header("Analysis"));
        sender.sendMessage(Msg.row("Est. players",
                "§a~" + r.estimatedPlayers + " §7concurrent"));
        sender.sendMessage(Msg.row("Bottleneck", "§e" + r.bottleneck));
        // Whole seconds are split into minutes and seconds: 75,400 ms gives 75 s, shown as "1m
        // 15s".
        long totalSec = r.durationMs / 1000;
        sender.sendMessage(Msg.row("Completed in",
                "§e" + (totalSec / 60) + "m " + (totalSec % 60) + "s"));

        sender.sendMessage(Msg.header("Recommendations"));
        for (String rec : r.recommendations) {
            sender.sendMessage("  §8· §7" + rec);
        }
    }

    /**
     * Picks the largest unit the value reaches and shows one decimal below 10, none from 10
     * upward: 5,600,000 gives "5.6M", 28,450,000 gives "28M", and values under 1,000 print as-is.
     */
    private static String fmtOps(long ops) {
        if (ops >= 1_000_000_000L) {
            double b = ops / 1_000_000_000.0;
            return b >= 10 ? String.format("%.0fB", b) : String.format("%.1fB", b);
        } else if (ops >= 1_000_000L) {
            double m = ops / 1_000_000.0;
            return m >= 10 ? String.format("%.0fM", m) : String.format("%.1fM", m);
        } else if (ops >= 1_000L) {
            double k = ops / 1_000.0;
            return k >= 10 ? String.format("%.0fK", k) : String.format("%.1fK", k);
        }
        return String.valueOf(ops);
    }

    private static String fmt1(double v) {
        return String.format("%.1f", v);
    }

    /**
     * Adds the plugin's message prefix; a null sender is skipped.
     */
    private void send(CommandSender s, String msg) {
        if (s != null) s.sendMessage(Msg.prefix() + msg);
    }
}
