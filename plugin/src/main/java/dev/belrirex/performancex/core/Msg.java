package dev.belrirex.performancex.core;

import org.bukkit.command.CommandSender;

/**
 * Small, stateless helper for building and sending chat messages in a
 * unified PerformanceX style.
 *
 * <p>Messages take the shape:
 *
 * <pre>
 *   [PX] &lt;message&gt;
 * </pre>
 *
 * <p>where {@code [PX]} is a two-tone gradient brand tag ({@code #5B8CFF}
 * → {@code #9B6BFF}) wrapped in dim square brackets.
 *
 * <p>The formatters only build {@link String}s. Use the
 * {@code (CommandSender, ...)} overloads to send immediately.
 */
public final class Msg {

    /**
     * Lazy init without a lock: racing threads may each build the prefix and the last write wins.
     * volatile makes the finished string visible to every thread.
     */
    private static volatile String PX;

    /** Returns the lazily-cached, legacy-coded {@code [PX]} prefix. */
    public static String prefix() {
        // Built on first use rather than at class load.
        if (PX == null) {
            PX = TextUtil.toLegacy("<dark_gray>[<gradient:#5B8CFF:#9B6BFF>PX</gradient><dark_gray>]<reset> ");
        }
        return PX;
    }

    // ---------------------------------------------------------------------
    // Building blocks (return legacy-coded strings)
    // ---------------------------------------------------------------------

    public static String ok(String text)   { return prefix() + "§a" + text; }
    /**
     * The colour code comes after the prefix, whose trailing reset would otherwise clear it, so
     * the body text takes its own colour.
     */
    public static String err(String text)  { return prefix() + "§c" + text; }
    public static String info(String text) { return prefix() + "§7" + text; }
    public static String warn(String text) { return prefix() + "§e" + text; }
    public static String hi(String text)   { return prefix() + "§f" + text; }

    public static String header(String title) {
        // Title line; the row and cmd lines below carry no prefix and are indented to sit under
        // it.
        return prefix() + "§8─── §e§l" + title + " §8───";
    }

    /**
     * No prefix, so several rows can follow one header without repeating the brand tag.
     */
    public static String row(String label, String value) {
        return "  §8│ §7" + label + " §8» §f" + value;
    }

    public static String cmd(String command, String desc) {
        return "  §8· §e" + command + " §8— §7" + desc;
    }

    // ---------------------------------------------------------------------
    // Direct-send helpers
    // ---------------------------------------------------------------------

    public static void ok(CommandSender s, String text)   { s.sendMessage(ok(text)); }
    /**
     * Each sender overload only sends the string built by the matching formatter.
     */
    public static void err(CommandSender s, String text)  { s.sendMessage(err(text)); }
    public static void info(CommandSender s, String text) { s.sendMessage(info(text)); }
    public static void warn(CommandSender s, String text) { s.sendMessage(warn(text)); }
    public static void hi(CommandSender s, String text)   { s.sendMessage(hi(text)); }
    public static void header(CommandSender s, String t)  { s.sendMessage(header(t)); }
    public static void row(CommandSender s, String l, String v) { s.sendMessage(row(l, v)); }
    public static void cmd(CommandSender s, String c, String d) { s.sendMessage(cmd(c, d)); }

    // ---------------------------------------------------------------------
    // Tiny shared formatters
    // ---------------------------------------------------------------------

    public static String bool(boolean v)  { return v ? "§aEnabled" : "§cDisabled"; }
    public static String yesNo(boolean v) { return v ? "§ayes" : "§cno"; }
    /**
     * Numbers use Java's default rendering, e.g. num(0.5) gives "§e0.5" and num(1.0E7) gives
     * "§e1.0E7"; format first if you need fixed decimals.
     */
    public static String num(long v)      { return "§e" + v; }
    public static String num(double v)    { return "§e" + v; }

    /**
     * Static helpers only; not instantiable.
     */
    private Msg() {}
}
