// Stand-in for the Bukkit/Paper server API (not the real product), written from the plug-in's callers.
package org.bukkit;

import java.util.regex.Pattern;

/** Legacy (§) chat formatting codes. */
public enum ChatColor {
    BLACK('0'), DARK_BLUE('1'), DARK_GREEN('2'), DARK_AQUA('3'), DARK_RED('4'), DARK_PURPLE('5'), GOLD('6'), GRAY('7'),
    DARK_GRAY('8'), BLUE('9'), GREEN('a'), AQUA('b'), RED('c'), LIGHT_PURPLE('d'), YELLOW('e'), WHITE('f'),
    MAGIC('k'), BOLD('l'), STRIKETHROUGH('m'), UNDERLINE('n'), ITALIC('o'), RESET('r');

    public static final char COLOR_CHAR = '\u00A7';
    private static final Pattern STRIP_COLOR_PATTERN = Pattern.compile("(?i)" + COLOR_CHAR + "[0-9A-FK-ORX]");

    private final char code;

    ChatColor(char code) { this.code = code; }

    public char getChar() { return code; }

    @Override public String toString() { return new String(new char[] {COLOR_CHAR, code}); }

    public static String stripColor(String input) { return input == null ? null : STRIP_COLOR_PATTERN.matcher(input).replaceAll(""); }

    public static ChatColor getByChar(char code) {
        // Matches the code letter regardless of case, so 'A' gives AQUA; Bukkit looks the char up
        // exactly and gives null for uppercase letters.
        for (ChatColor c : values()) if (c.code == Character.toLowerCase(code)) return c;
        return null;
    }

    public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
        char[] b = textToTranslate.toCharArray();
        for (int i = 0; i < b.length - 1; i++) {
            if (b[i] == altColorChar && "0123456789AaBbCcDdEeFfKkLlMmNnOoRrXx".indexOf(b[i + 1]) > -1) {
                b[i] = COLOR_CHAR;
                b[i + 1] = Character.toLowerCase(b[i + 1]);
            }
        }
        return new String(b);
    }

    public static String getLastColors(String input) {
        StringBuilder result = new StringBuilder();
        for (int i = input.length() - 2; i >= 0; i--) {
            if (input.charAt(i) == COLOR_CHAR) {
                ChatColor c = getByChar(input.charAt(i + 1));
                if (c != null) {
                    result.insert(0, c);
                    if (c.ordinal() < MAGIC.ordinal() || c == RESET) break;
                }
            }
        }
        return result.toString();
    }
}
