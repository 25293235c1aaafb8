// Stand-in for the Bukkit/Paper server API (not the real product), written from the plug-in's callers.
package org.bukkit;

/** An RGB colour with alpha. */
public final class Color {
    private final int alpha;
    private final int red;
    private final int green;
    private final int blue;

    /**
     * Components are not range-checked here and fromRGB(int) drops the top byte; Bukkit throws
     * IllegalArgumentException in both cases.
     */
    private Color(int alpha, int red, int green, int blue) { this.alpha = alpha; this.red = red; this.green = green; this.blue = blue; }

    public static Color fromARGB(int argb) { return new Color(argb >>> 24 & 0xFF, argb >> 16 & 0xFF, argb >> 8 & 0xFF, argb & 0xFF); }
    public static Color fromARGB(int alpha, int red, int green, int blue) { return new Color(alpha, red, green, blue); }
    public static Color fromRGB(int rgb) { return new Color(255, rgb >> 16 & 0xFF, rgb >> 8 & 0xFF, rgb & 0xFF); }
    public static Color fromRGB(int red, int green, int blue) { return new Color(255, red, green, blue); }

    public int getAlpha() { return alpha; }
    public int getRed() { return red; }
    public int getGreen() { return green; }
    public int getBlue() { return blue; }
    public int asARGB() { return alpha << 24 | red << 16 | green << 8 | blue; }
    public int asRGB() { return red << 16 | green << 8 | blue; }

    @Override public boolean equals(Object o) { return o instanceof Color && ((Color) o).asARGB() == asARGB(); }
    @Override public int hashCode() { return asARGB(); }
    @Override public String toString() { return "Color:[argb0x" + Integer.toHexString(asARGB()).toUpperCase() + "]"; }
}
