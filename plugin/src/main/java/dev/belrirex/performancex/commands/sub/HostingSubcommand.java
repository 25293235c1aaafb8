/*
 * Prints a report of the runtime environment as seen by SharedHostingDetector. It covers the
 * environment kind, cgroup version, CPU and heap limits, an estimated hardware tier, detection
 * notes, a recommended thread count and the disk I/O throttler's live state. estimateTier maps the
 * detector's effective heap and CPU count onto a HardwareTier. execute only reads state and sends
 * rows, so running the command changes nothing. Shared-hosting and container environments end with
 * a hint to run autoconfig.
 */
package dev.belrirex.performancex.commands.sub;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.commands.Subcommand;
import dev.belrirex.performancex.core.Msg;
import dev.belrirex.performancex.core.hosting.SharedHostingDetector;
import dev.belrirex.performancex.modules.autoconfig.HardwareTier;
import dev.belrirex.performancex.modules.diskiothrottler.DiskIoThrottlerModule;

import java.util.Collections;
import java.util.List;

import org.bukkit.command.CommandSender;

public final class HostingSubcommand implements Subcommand {

    private final PerformanceXPlugin plugin;

    public HostingSubcommand(PerformanceXPlugin plugin) {
        this.plugin = plugin;
    }

    @Override public String name() { return "hosting"; }
    @Override public String permission() { return "performancex.command.hosting"; }
    @Override public String usage() { return "hosting"; }

    @Override
    public void execute(CommandSender sender, String[] args) {
        SharedHostingDetector det = SharedHostingDetector.get();
        HardwareTier estimatedTier = estimateTier(det);

        // In the environment label below, shared hosting is tested before containerisation, so a
        // panel host that is also containerised is reported as shared.
        Msg.header(sender, "Hosting Environment");

        // Environment type.
        String envLabel = det.isSharedHosting()
                ? "§4Shared Hosting (Panel)"
                : det.isContainerized() ? "§6Container (Docker/LXC)" : "§aDedicated / Bare Metal";
        Msg.row(sender, "Environment", envLabel);

        // cgroup version.
        Msg.row(sender, "cgroup", det.cgroupVersion());

        // CPU.
        String cpuLine;
        // Both counts are shown only when the effective count is lower, e.g. 4 effective on 16
        // physical prints "4 effective (physical: 16)"; otherwise only the physical count appears.
        if (det.effectiveCpuCount() < det.physicalCpuCount()) {
            cpuLine = det.effectiveCpuCount() + " effective  §8(physical: "
                    + det.physicalCpuCount() + ")§r";
        } else {
            cpuLine = String.valueOf(det.physicalCpuCount());
        }
        Msg.row(sender, "CPU cores", cpuLine);

        // RAM.
        long jvmMaxMb = Runtime.getRuntime().maxMemory() / (1024 * 1024);
        String ramLine;
        // jvmMaxMb is maxMemory divided by 1048576. The detector's heap is shown beside it only
        // when smaller, e.g. 2048 against 4096 gives "2048 MB effective (JVM -Xmx: 4096 MB)".
        if (det.effectiveMaxHeapMb() < jvmMaxMb) {
            ramLine = det.effectiveMaxHeapMb() + " MB effective  §8(JVM -Xmx: "
                    + jvmMaxMb + " MB)§r";
        } else {
            ramLine = jvmMaxMb + " MB";
        }
        // Host RAM is appended only when the detector reports a positive figure.
        if (det.physicalRamMb() > 0) {
            ramLine += "  §8(host RAM: " + det.physicalRamMb() + " MB)§r";
        }
        Msg.row(sender, "Heap (max)", ramLine);

        // Estimated tier.
        Msg.row(sender, "Estimated tier",
                estimatedTier.color().replace('&', '§') + estimatedTier.displayName());

        // Detection notes.
        Msg.row(sender, "Detection", "§7" + det.detectionNotes());

        // Thread pool recommendation.
        Msg.row(sender, "Recommended threads",
                String.valueOf(det.recommendedThreadPoolSize()));

        // Disk I/O status (if enabled).
        Object diskMod = plugin.moduleManager().all().get("disk-io-throttler");
        // The instanceof test also covers a missing registry entry, since get then returns null. A
        // throttler that is registered but disabled falls to the else branch too.
        if (diskMod instanceof DiskIoThrottlerModule
                && ((DiskIoThrottlerModule) diskMod).isEnabled()) {
            DiskIoThrottlerModule throttler = (DiskIoThrottlerModule) diskMod;
            // When throttling is active the line shows a red THROTTLING with current saves/s over
            // the limit; otherwise it shows the same figures in green and grey. usagePercent
            // follows in brackets either way.
            String ioStatus = throttler.isThrottlingActive()
                    ? "§cTHROTTLING §8(" + throttler.lastSavesPerSecond()
                            + "/" + throttler.maxChunkSavesPerSecond() + " saves/s)"
                    : "§a" + throttler.lastSavesPerSecond()
                            + "§7/" + throttler.maxChunkSavesPerSecond() + " saves/s";
            Msg.row(sender, "Disk I/O",
                    ioStatus + "  §8[" + throttler.usagePercent() + "%]");
        } else {
            Msg.row(sender, "Disk I/O throttler", "§7disabled");
        }

        // Shared hosting info.
        if (det.isSharedHosting()) {
            // A blank line sets the closing hint apart from the table rows.
            sender.sendMessage("");
            Msg.warn(sender,
                    "Shared hosting detected! Run §e/px autoconfig run §e"
                    + "your-category §eto apply optimised settings.");
        } else if (det.isContainerized()) {
            sender.sendMessage("");
            Msg.info(sender,
                    "Container detected. CPU/RAM quotas are applied."
                    + " Run §e/px autoconfig run §7to auto-tune.");
        }
    }

    // -------------------------------------------------------------------------
    // Tier estimation from detected resources
    // -------------------------------------------------------------------------

    private static HardwareTier estimateTier(SharedHostingDetector det) {
        // Shared hosting returns SHARED_HOSTING before any resource figures are considered.
        if (det.isSharedHosting()) return HardwareTier.SHARED_HOSTING;
        long ramMb = det.effectiveMaxHeapMb();
        int cores  = det.effectiveCpuCount();
        // Tiers are tested from the top down, and each needs both heap and cores, so the weaker
        // resource decides. For example, 12288 MB with 6 cores fails HIGH_END and lands in
        // STANDARD, while 32768 MB with only 2 cores reaches just BUDGET.
        if (ramMb >= 32_768 && cores >= 12) return HardwareTier.ENTERPRISE;
        if (ramMb >= 16_384 && cores >= 8)  return HardwareTier.HIGH_END;
        if (ramMb >= 8_192  && cores >= 4)  return HardwareTier.STANDARD;
        if (ramMb >= 4_096  && cores >= 2)  return HardwareTier.BUDGET;
        // Anything under 4096 MB or under 2 effective cores ends here.
        return HardwareTier.POTATO;
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String[] args) {
        // The command takes no arguments, so nothing is suggested.
        return Collections.emptyList();
    }
}
