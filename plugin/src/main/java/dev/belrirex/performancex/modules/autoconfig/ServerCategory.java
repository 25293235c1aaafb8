/*
 * Lists seven server categories, each with a display name and a short description, and parses one
 * from text, falling back to SURVIVAL. ConfigPreset chooses its per-category values by these
 * constants.
 */
package dev.belrirex.performancex.modules.autoconfig;

/**
 * Server gameplay categories for auto-configuration presets.
 */
public enum ServerCategory {
    SURVIVAL("Survival", "Balanced — protect player builds, moderate entity caps"),
    FACTIONS("Factions", "Aggressive — anti-lag machines, tight redstone/TNT limits"),
    SKYBLOCK("Skyblock", "Per-island caps, breeding throttle, aggressive chunk unloading"),
    MINIGAMES("Minigames", "Short sessions — aggressive cleanup, low view distance"),
    PRISON("Prison", "High density — aggressive item clear, minimal entity spawns"),
    CREATIVE("Creative", "Relaxed — no mob clearing, high physics caps for builds"),
    NETWORK("Network", "Proxy/hub — minimal entities, aggressive cleanup");

    private final String displayName;
    private final String description;

    ServerCategory(String displayName, String description) {
        this.displayName = displayName;
        this.description = description;
    }

    public String displayName() { return displayName; }
    public String description() { return description; }

    /**
     * Matches the constant name, ignoring case, and never the display name: "skyblock" gives
     * SKYBLOCK but "Sky Block" gives SURVIVAL. Null, empty and unknown input also give SURVIVAL.
     */
    public static ServerCategory fromString(String s) {
        if (s == null || s.isEmpty()) return SURVIVAL;
        for (ServerCategory cat : values()) {
            if (cat.name().equalsIgnoreCase(s)) return cat;
        }
        return SURVIVAL;
    }
}
