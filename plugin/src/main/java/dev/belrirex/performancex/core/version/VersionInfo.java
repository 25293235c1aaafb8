/*
 * Detects the server platform by probing for marker classes and the server name, reads the
 * Minecraft version string, and parses it into three integers held immutably. detect builds the
 * result from the running Bukkit server, while forForge takes a version supplied by the caller.
 * Feature checks either compare the parsed version through isAtLeast or test platform flags, and
 * Folia also counts as Paper.
 */
package dev.belrirex.performancex.core.version;

import org.bukkit.Bukkit;

/**
 * Snapshot of the runtime platform and Minecraft version. Used to gate
 * APIs (Folia region scheduler, Paper-only features, Forge vs NeoForge).
 */
public final class VersionInfo {
    public enum Platform { FOLIA, PAPER, SPIGOT, NEOFORGE, FORGE, UNKNOWN }

    private final Platform platform;
    private final int major;
    private final int minor;
    private final int patch;
    private final String raw;

    private VersionInfo(Platform platform, int major, int minor, int patch, String raw) {
        this.platform = platform;
        this.major = major;
        this.minor = minor;
        this.patch = patch;
        this.raw = raw;
    }

    public static VersionInfo detect() {
        Platform platform = detectPlatform();
        String raw = readMcVersion();
        int[] parts = parseMc(raw);
        return new VersionInfo(platform, parts[0], parts[1], parts[2], raw);
    }

    public static VersionInfo forForge(String mcVersion, boolean neoForge) {
        Platform p = neoForge ? Platform.NEOFORGE : Platform.FORGE;
        int[] parts = parseMc(mcVersion);
        return new VersionInfo(p, parts[0], parts[1], parts[2], mcVersion);
    }

    /**
     * The first matching probe wins, so the order sets the priority: Forge, NeoForge, Folia, Paper
     * classes, and only then the server name, matched case-insensitively. Any exception while
     * reading the name yields UNKNOWN.
     */
    private static Platform detectPlatform() {
        if (classExists("net.minecraftforge.common.MinecraftForge")) return Platform.FORGE;
        if (classExists("net.neoforged.neoforge.common.NeoForge")) return Platform.NEOFORGE;
        if (classExists("io.papermc.paper.threadedregions.RegionizedServer")) return Platform.FOLIA;
        if (classExists("io.papermc.paper.configuration.PaperConfigurations")
                || classExists("com.destroystokyo.paper.PaperConfig")) return Platform.PAPER;
        try {
            String name = Bukkit.getServer().getName();
            if (name != null && name.toLowerCase().contains("paper")) return Platform.PAPER;
            if (name != null && name.toLowerCase().contains("spigot")) return Platform.SPIGOT;
        } catch (Throwable ignored) {}
        return Platform.UNKNOWN;
    }

    /**
     * Prefers getMinecraftVersion, called reflectively because some servers lack it. Otherwise it
     * keeps getBukkitVersion up to the first dash, e.g. "1.20.4-R0.1-SNAPSHOT" gives "1.20.4". If
     * both fail it returns "0.0.0".
     */
    private static String readMcVersion() {
        try {
            return (String) Bukkit.class.getMethod("getMinecraftVersion").invoke(null);
        } catch (Throwable ignored) {
            try {
                String s = Bukkit.getBukkitVersion();
                int dash = s.indexOf('-');
                return dash > 0 ? s.substring(0, dash) : s;
            } catch (Throwable t) {
                return "0.0.0";
            }
        }
    }

    /**
     * Reads up to three dot-separated parts, keeping only each part's leading digits: "1.20.4"
     * gives [1,20,4], "1.21" gives [1,21,0], and "20-pre1" gives 20. A part without leading digits
     * makes parseInt throw, which stops parsing and leaves that part and later ones at 0; a null
     * string yields all zeros.
     */
    private static int[] parseMc(String raw) {
        int[] out = {0, 0, 0};
        try {
            String[] parts = raw.split("\\.");
            for (int i = 0; i < Math.min(3, parts.length); i++) {
                String p = parts[i];
                int j = 0;
                while (j < p.length() && Character.isDigit(p.charAt(j))) j++;
                out[i] = Integer.parseInt(p.substring(0, j));
            }
        } catch (Throwable ignored) {}
        return out;
    }

    private static boolean classExists(String name) {
        try { Class.forName(name); return true; } catch (Throwable t) { return false; }
    }

    public Platform platform() { return platform; }
    public int major() { return major; }
    public int minor() { return minor; }
    public int patch() { return patch; }
    public String raw() { return raw; }

    public boolean isFolia() { return platform == Platform.FOLIA; }
    public boolean isPaper() { return platform == Platform.PAPER || platform == Platform.FOLIA; }
    public boolean isForge() { return platform == Platform.FORGE || platform == Platform.NEOFORGE; }
    public boolean isNeoForge() { return platform == Platform.NEOFORGE; }

    /**
     * The first differing component decides the comparison. For example, 1.20.1 against (1,19,4)
     * is true because minor 20 beats 19, even though patch 1 is below 4.
     */
    public boolean isAtLeast(int maj, int min, int pat) {
        if (major != maj) return major > maj;
        if (minor != min) return minor > min;
        return patch >= pat;
    }

    public boolean supportsPdc() { return isAtLeast(1, 14, 0); }

    public boolean supportsTextDisplay() { return isAtLeast(1, 19, 4); }

    public boolean supportsAdventure() {
        // Off Paper, this depends on whether an Audience class under the plugin's own package can
        // be loaded.
        return isPaper() || classExists("dev.belrirex.performancex.libs.kyori.adventure.audience.Audience");
    }

    public String describe() {
        // Produces text such as "FOLIA 1.20.4 (region-threaded)"; the suffix appears only on
        // Folia.
        return platform.name() + " " + raw + (isFolia() ? " (region-threaded)" : "");
    }
}
