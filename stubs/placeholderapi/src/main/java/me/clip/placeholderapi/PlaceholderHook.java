// Stand-in for PlaceholderAPI (not the real product), written from the plug-in's callers.
package me.clip.placeholderapi;

import org.bukkit.OfflinePlayer;

/** Answers the part of a placeholder after its identifier; null leaves the placeholder as typed. */
public abstract class PlaceholderHook {
    public String onRequest(OfflinePlayer player, String params) {
        return null;
    }
}
