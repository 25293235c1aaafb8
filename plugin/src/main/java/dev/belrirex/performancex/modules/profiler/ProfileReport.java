/*
 * Holds the figures of one finished profiling session, which PerformanceProfilerModule sets
 * directly through package-private fields, and prints them as a block of coloured chat lines.
 * sendTo always writes the border, duration and TPS/MSPT rows. It adds the score, histogram,
 * top-module and hot-chunk sections only when they have data. Static helpers choose threshold
 * colours and draw the 20-cell histogram bars.
 */
package dev.belrirex.performancex.modules.profiler;

import dev.belrirex.performancex.PerformanceXPlugin;

import java.util.Collections;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

/**
 * Renders a formatted profiling report to a {@link CommandSender}.
 */
public final class ProfileReport {

    int durationSeconds;
    int sampleCount;
    double avgTps;
    double avgMspt;
    double maxMspt;
    /**
     * Seven counts, in the same order as the labels 20, 19, 18, 17, 16, 15 and <15 that sendTo
     * prints.
     */
    int[] tpsHistogram = new int[7];
    List<PerformanceProfilerModule.ModuleTimingEntry> topModules = Collections.emptyList();
    /**
     * A negative value means there is no score, and sendTo then leaves that line out.
     */
    int performanceScore = -1;
    /**
     * Only index 1 of each entry is read, and it is printed as an entity count; a null or empty
     * list hides the section.
     */
    List<long[]> hotChunks = Collections.emptyList();

    public void sendTo(final CommandSender sender, final PerformanceXPlugin plugin) {
        sender.sendMessage("");
        sender.sendMessage(ChatColor.DARK_GRAY + "\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550 "
                + ChatColor.LIGHT_PURPLE + ChatColor.BOLD + "Performance Profile"
                + ChatColor.DARK_GRAY + " \u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");

        // Header
        sender.sendMessage(ChatColor.DARK_GRAY + " │ "
                + ChatColor.GRAY + "Duration    " + ChatColor.DARK_GRAY + "· "
                + ChatColor.WHITE + durationSeconds + "s"
                + ChatColor.DARK_GRAY + " (" + ChatColor.GRAY + sampleCount + " samples" + ChatColor.DARK_GRAY + ")");

        // TPS / MSPT
        sender.sendMessage(ChatColor.DARK_GRAY + " │ "
                + ChatColor.GRAY + "Avg TPS     " + ChatColor.DARK_GRAY + "· "
                + colorTps(avgTps) + String.format("%.1f", avgTps));
        sender.sendMessage(ChatColor.DARK_GRAY + " │ "
                + ChatColor.GRAY + "Avg MSPT    " + ChatColor.DARK_GRAY + "· "
                + colorMspt(avgMspt) + String.format("%.1f", avgMspt) + "ms"
                + ChatColor.DARK_GRAY + " (max " + ChatColor.WHITE + String.format("%.1f", maxMspt) + "ms" + ChatColor.DARK_GRAY + ")");

        // Performance score
        if (performanceScore >= 0) {
            sender.sendMessage(ChatColor.DARK_GRAY + " │ "
                    + ChatColor.GRAY + "Perf Score  " + ChatColor.DARK_GRAY + "· "
                    + colorScore(performanceScore) + performanceScore + "/100");
        }

        // TPS Histogram bar
        if (sampleCount > 0) {
            sender.sendMessage("");
            sender.sendMessage(ChatColor.DARK_GRAY + " │ " + ChatColor.GRAY + "TPS Distribution");
            final String[] labels = {"20", "19", "18", "17", "16", "15", "<15"};
            for (int i = 0; i < tpsHistogram.length; i++) {
                // Integer division truncates: 7 of 30 samples gives 700 / 30 = 23%, so the printed
                // percentages can add up to less than 100.
                final int pct = (tpsHistogram[i] * 100) / sampleCount;
                final String bar = buildBar(pct);
                sender.sendMessage(ChatColor.DARK_GRAY + " │   "
                        + ChatColor.WHITE + String.format("%3s", labels[i])
                        + " " + ChatColor.DARK_GRAY + "│ " + bar
                        + ChatColor.GRAY + " " + pct + "%");
            }
        }

        // Top modules
        if (!topModules.isEmpty()) {
            sender.sendMessage("");
            sender.sendMessage(ChatColor.DARK_GRAY + " │ " + ChatColor.GRAY + "Top Modules by Tick Time");
            // At most five rows are printed, although the list can hold up to ten.
            for (int i = 0; i < Math.min(5, topModules.size()); i++) {
                final PerformanceProfilerModule.ModuleTimingEntry t = topModules.get(i);
                // Converts nanoseconds to milliseconds: 2,500,000 ns prints as 2.50ms. The value
                // is the module's total over the whole session, not a per-tick figure.
                final double ms = t.nanos / 1_000_000.0;
                sender.sendMessage(ChatColor.DARK_GRAY + " │   "
                        + ChatColor.WHITE + (i + 1) + ". "
                        + ChatColor.GRAY + t.displayName + " "
                        + ChatColor.DARK_GRAY + "· " + ChatColor.WHITE + String.format("%.2f", ms) + "ms"
                        + ChatColor.GRAY + " total");
            }
        }

        // Hot chunks
        if (hotChunks != null && !hotChunks.isEmpty()) {
            sender.sendMessage("");
            sender.sendMessage(ChatColor.DARK_GRAY + " │ " + ChatColor.GRAY + "Hot Chunks (by entity count)");
            for (int i = 0; i < Math.min(5, hotChunks.size()); i++) {
                final long[] hc = hotChunks.get(i);
                sender.sendMessage(ChatColor.DARK_GRAY + " │   "
                        + ChatColor.WHITE + (i + 1) + ". "
                        + ChatColor.YELLOW + hc[1] + ChatColor.GRAY + " entities");
            }
        }

        sender.sendMessage(ChatColor.DARK_GRAY
                + "\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");
        sender.sendMessage("");
    }

    private static String buildBar(final int pct) {
        // Each cell stands for 5% and any remainder is dropped: 23% fills 4 cells and leaves 16
        // dark, and 4% fills none.
        final int filled = pct / 5; // 20 chars = 100%
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            if (i < filled) {
                sb.append(ChatColor.GREEN).append("█");
            } else {
                sb.append(ChatColor.DARK_GRAY).append("░");
            }
        }
        return sb.toString();
    }

    /**
     * Lower bounds are inclusive: 19.0 is green, 18.9 is yellow, 15.0 is gold and anything below
     * 15 is red.
     */
    private static ChatColor colorTps(final double tps) {
        if (tps >= 19.0) return ChatColor.GREEN;
        if (tps >= 17.0) return ChatColor.YELLOW;
        if (tps >= 15.0) return ChatColor.GOLD;
        return ChatColor.RED;
    }

    /**
     * Upper bounds are inclusive and higher MSPT is worse: 30.0 is green, 30.1 is yellow and
     * anything above 50 is red.
     */
    private static ChatColor colorMspt(final double mspt) {
        if (mspt <= 30.0) return ChatColor.GREEN;
        if (mspt <= 40.0) return ChatColor.YELLOW;
        if (mspt <= 50.0) return ChatColor.GOLD;
        return ChatColor.RED;
    }

    /**
     * Uses the same banding as TPS on a 0–100 scale: 80 and up is green, 60–79 yellow, 40–59 gold
     * and below 40 red.
     */
    private static ChatColor colorScore(final int score) {
        if (score >= 80) return ChatColor.GREEN;
        if (score >= 60) return ChatColor.YELLOW;
        if (score >= 40) return ChatColor.GOLD;
        return ChatColor.RED;
    }
}
