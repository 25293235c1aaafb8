/*
 * Handles the monitor subcommand, whose optional first argument picks which sections are printed:
 * live performance figures from the module's snapshot, or detected hardware with tuning advice and
 * copyable start scripts. Performance lines go through the message manager using keyed templates
 * filled by the ph map builder. Hardware output mixes templated lines with directly built
 * legacy-colored text. The recommendation helpers feed one another in order: the heap size picks
 * the G1 region size, and both go into the generated java command lines. The header and footer are
 * sent in every case.
 */
package dev.belrirex.performancex.modules.monitor.commands;

import dev.belrirex.performancex.commands.Subcommand;
import dev.belrirex.performancex.core.TextUtil;
import dev.belrirex.performancex.core.messages.MessageManager;
import dev.belrirex.performancex.modules.monitor.HardwareInfo;
import dev.belrirex.performancex.modules.monitor.MonitorSnapshot;
import dev.belrirex.performancex.modules.monitor.PerformanceMonitorModule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/** {@code monitor [hardware|all]} — TPS, MSPT, heap, world entity counts, and optional hardware info. */
public final class MonitorSubcommand implements Subcommand {

    /**
     * Source of the plugin's message manager and of the current monitor snapshot; set once in the
     * constructor.
     */
    private final PerformanceMonitorModule module;

    public MonitorSubcommand(final PerformanceMonitorModule module) {
        this.module = module;
    }

    @Override
    public String name() { return "monitor"; }

    @Override
    public String permission() { return "performancex.command.monitor"; }

    @Override
    public String usage() { return "monitor [hardware|all]"; }

    @Override
    public void execute(final CommandSender sender, final String[] args) {
        final MessageManager mm = this.module.plugin().messageManager();
        // Only "hardware" or "all" (any case) turn the hardware section on.
        final boolean showHardware =
            args.length > 0 && ("hardware".equalsIgnoreCase(args[0]) || "all".equalsIgnoreCase(args[0]));
        // Traced cases: no argument gives performance only, "hardware" gives hardware only, "all"
        // gives both, and any other word such as "foo" gives performance only.
        final boolean showPerf =
            args.length == 0 || "all".equalsIgnoreCase(args[0]) || !showHardware;

        mm.send(sender, "monitor.header", ph());

        if (showPerf) {
            // One snapshot is read, so every figure printed below comes from the same moment.
            final MonitorSnapshot s = this.module.snapshot();

            mm.send(sender, "monitor.tps", ph(
                "tps1m",  colorTps(s.tps1m),
                "tps5m",  colorTps(s.tps5m),
                "tps15m", colorTps(s.tps15m)));
            mm.send(sender, "monitor.mspt", ph("mspt", colorMspt(s.msptAverage)));
            mm.send(sender, "monitor.heap", ph(
                "used", mb(s.usedHeapBytes),
                "max",  mb(s.maxHeapBytes),
                "pct",  pct(s.usedHeapBytes, s.maxHeapBytes)));
            mm.send(sender, "monitor.players", ph("count", s.onlinePlayers));

            // The per-world block, including its totals header, is skipped entirely when no world
            // entity counts were recorded.
            if (!s.entitiesPerWorld.isEmpty()) {
                mm.send(sender, "monitor.worlds-header",
                    ph("entities", s.totalEntities(), "chunks", s.totalChunks()));
                for (final Map.Entry<String, Integer> e : s.entitiesPerWorld.entrySet()) {
                    // A world present in the entity map but missing from the chunk map is shown
                    // with -1 chunks.
                    final int chunks = s.chunksPerWorld.containsKey(e.getKey())
                        ? s.chunksPerWorld.get(e.getKey()) : -1;
                    mm.send(sender, "monitor.world-line", ph(
                        "world",    e.getKey(),
                        "entities", e.getValue(),
                        "chunks",   chunks));
                }
            }
        }

        if (showHardware) {
            final HardwareInfo hw = HardwareInfo.get();

            mm.send(sender, "monitor.hardware-header", ph());
            // The CPU model is cut to 52 characters and the OS name to 60 so each fits on one chat
            // line.
            mm.send(sender, "monitor.hardware-cpu",
                ph("model", HardwareInfo.truncate(hw.cpuModel, 52), "threads", hw.cpuThreads));
            // RAM is only shown when detection produced a positive byte count; zero or negative
            // means it is unknown.
            if (hw.physicalRamBytes > 0) {
                mm.send(sender, "monitor.hardware-ram",
                    ph("total", HardwareInfo.formatRam(hw.physicalRamBytes)));
            }
            mm.send(sender, "monitor.hardware-os",
                ph("os", HardwareInfo.truncate(hw.osName, 60)));
            mm.send(sender, "monitor.hardware-jvm", ph("jvm", hw.jvmVersion));

            // ── Static tuning recommendations based on detected hardware ─
            final int heapMb = recommendedHeapMb(hw.physicalRamBytes);
            final int viewDist = recommendedViewDistance(hw.cpuThreads);
            final int simDist = recommendedSimDistance(hw.cpuThreads);
            final String regionSize = g1RegionSize(heapMb);

            sender.sendMessage(TextUtil.toLegacy(
                    "<dark_gray>\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500"));
            sender.sendMessage(TextUtil.toLegacy(
                    "<gold><bold>  Tuning Recommendations"));
            sender.sendMessage(TextUtil.toLegacy(
                    "<gray>  Heap         <white>" + heapMb + " MB <dark_gray>(" + (heapMb / 1024) + " GB)"));
            sender.sendMessage(TextUtil.toLegacy(
                    "<gray>  View dist    <white>" + viewDist));
            sender.sendMessage(TextUtil.toLegacy(
                    "<gray>  Sim dist     <white>" + simDist));
            sender.sendMessage(TextUtil.toLegacy(
                    "<gray>  G1RegionSize <white>" + regionSize));

            // ── Copy-paste JVM flag button ────────────────────────────
            final String aikarsCore =
                    "-XX:+UseG1GC -XX:+ParallelRefProcEnabled -XX:MaxGCPauseMillis=200" +
                    " -XX:+UnlockExperimentalVMOptions -XX:+DisableExplicitGC -XX:+AlwaysPreTouch" +
                    " -XX:G1NewSizePercent=30 -XX:G1MaxNewSizePercent=40" +
                    " -XX:G1HeapRegionSize=" + regionSize +
                    " -XX:G1ReservePercent=20 -XX:G1HeapWastePercent=5" +
                    " -XX:G1MixedGCCountTarget=4 -XX:InitiatingHeapOccupancyPercent=15" +
                    " -XX:G1MixedGCLiveThresholdPercent=90 -XX:G1RSetUpdatingPauseTimePercent=5" +
                    " -XX:SurvivorRatio=32 -Dusing.aikars.flags=https://mcflags.emc.gs" +
                    " -Daikars.new.flags=true";
            // Initial and maximum heap are set to the same recommended value in both scripts.
            final String startSh = "java -Xms" + heapMb + "M -Xmx" + heapMb + "M " + aikarsCore +
                    " -jar server.jar nogui";
            // The batch variant uses CRLF line endings and ends with pause so the console window
            // stays open.
            final String startBat = "@echo off\r\n" +
                    "java -Xms" + heapMb + "M -Xmx" + heapMb + "M " + aikarsCore + " -jar server.jar nogui\r\n" +
                    "pause";

            sender.sendMessage(TextUtil.toLegacy(
                    "<gray>  Aikar JVM flags are sized to your detected RAM."));
            sendCopyButton(sender, "  <aqua>[Copy start.sh]", startSh);
            sendCopyButton(sender, "  <green>[Copy start.bat]", startBat);
        }

        mm.send(sender, "monitor.footer", ph());
    }

    @Override
    public List<String> tabComplete(final CommandSender sender, final String[] args) {
        // Only the first argument is completed; deeper positions get an empty list.
        if (args.length != 1) return Collections.emptyList();
        final String prefix = args[0].toLowerCase();
        final List<String> out = new ArrayList<>();
        for (final String s : new String[] { "hardware", "all" }) {
            // Prefix match: "h" yields hardware, "a" yields all, and an empty prefix yields both.
            if (s.startsWith(prefix)) out.add(s);
        }
        return out;
    }

    // ── Value formatters ──────────────────────────────────────────────

    private static String fmt(final double v) {
        // Locale.ROOT forces a dot decimal separator whatever the server's default locale is.
        return String.format(Locale.ROOT, "%.2f", v);
    }

    private static String colorTps(final double tps) {
        final String s = fmt(tps);
        // Thresholds are inclusive: 18.00 is green, 17.99 down to 15.00 is yellow, anything lower
        // is red.
        if (tps >= 18.0) return "<green>" + s;
        if (tps >= 15.0) return "<yellow>" + s;
        return "<red>" + s;
    }

    private static String colorMspt(final double mspt) {
        final String s = fmt(mspt);
        // Lower is better here: up to 40 ms is green, up to 50 ms is yellow, above that is red.
        if (mspt <= 40.0) return "<green>" + s;
        if (mspt <= 50.0) return "<yellow>" + s;
        return "<red>" + s;
    }

    private static String pct(final long used, final long max) {
        // A non-positive max, meaning the heap limit is unknown, prints 0% instead of dividing by
        // zero.
        if (max <= 0L) return "0%";
        // Integer percentage rounded down, e.g. 512 MB used of 2048 MB gives 25%.
        return (used * 100L / max) + "%";
    }

    private static String mb(final long bytes) {
        // Whole mebibytes rounded down, e.g. 1073741824 bytes gives "1024 MB".
        return (bytes / (1024L * 1024L)) + " MB";
    }

    /**
     * Builds a placeholder map from alternating key/value arguments, keeping insertion order; an
     * unpaired trailing key is dropped, e.g. ph("a", 1, "b") gives {a=1}.
     */
    private static Map<String, Object> ph(final Object... kv) {
        final Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            m.put(String.valueOf(kv[i]), kv[i + 1]);
        }
        return m;
    }

    // ── Recommendation helpers ────────────────────────────────────────

    private static int recommendedHeapMb(final long physicalRamBytes) {
        // Unknown RAM (zero or negative) falls back to a fixed 4096 MB.
        if (physicalRamBytes <= 0) return 4096;
        final long ramMb = physicalRamBytes / (1024 * 1024);
        // 70% of physical RAM
        long heap = (ramMb * 70L) / 100L;
        // Round down to a multiple of 256 MB
        heap = (heap / 256) * 256;
        // Clamped to the range 512 MB to 32 GB, so small machines still get 512 MB and very large
        // ones stop at 32768 MB.
        heap = Math.max(512, Math.min(heap, 32768));
        return (int) heap;
    }

    private static String g1RegionSize(final int heapMb) {
        // heap/2048 raised to the next power of 2, clamped to 1–32 MB
        int region = heapMb / 2048;
        // Heaps under 2048 MB give 0 here, which is raised to a minimum of 1.
        if (region <= 0) region = 1;
        // Next power of 2
        int pow = 1;
        while (pow < region) pow <<= 1;
        // The lower bound can't trigger after the loop; the upper bound caps large heaps at 32.
        pow = Math.max(1, Math.min(pow, 32));
        return pow + "m";
    }

    private static int recommendedViewDistance(final int threads) {
        // Thread tiers: 16 or more, 8 to 15, 4 to 7, and fewer than 4; simulation distance uses
        // the same tiers, each step two chunks lower.
        if (threads >= 16) return 12;
        if (threads >= 8)  return 10;
        if (threads >= 4)  return 8;
        return 6;
    }

    private static int recommendedSimDistance(final int threads) {
        if (threads >= 16) return 10;
        if (threads >= 8)  return 8;
        if (threads >= 4)  return 6;
        return 4;
    }

    /** Sends a legacy-color label that players can click to copy {@code textToCopy}; other senders get the text inline. */
    private static void sendCopyButton(final CommandSender sender, final String label, final String textToCopy) {
        final String legacy = TextUtil.toLegacy(label);
        // Consoles and other non-player senders can't click, so they get the label followed by the
        // raw text.
        if (!(sender instanceof Player)) {
            sender.sendMessage(legacy + "  " + textToCopy);
            return;
        }
        try {
            final TextComponent btn =
                new TextComponent(TextComponent.fromLegacyText(legacy));
            btn.setClickEvent(new ClickEvent(ClickEvent.Action.COPY_TO_CLIPBOARD, textToCopy));
            // The hint text uses a legacy section-sign color code directly, because it does not go
            // through toLegacy.
            final TextComponent hint =
                new TextComponent(TextComponent.fromLegacyText(" \u00a77(click to copy)"));
            // The hint becomes a child of the button, so it shares the button's click action.
            btn.addExtra(hint);
            sender.spigot().sendMessage(btn);
        } catch (final Throwable t) {
            sender.sendMessage(legacy + "  " + textToCopy);
        }
    }
}
