/*
 * Picks the scheduler implementation: the reflective Folia adapter when VersionInfo reports Folia
 * and its constructor succeeds, otherwise BukkitPlatformScheduler. A failed Folia setup is logged
 * with its message before falling back.
 */
package dev.belrirex.performancex.core.scheduler;

import dev.belrirex.performancex.core.version.VersionInfo;

import org.bukkit.plugin.Plugin;

public final class SchedulerFactory {
    private SchedulerFactory() {}

    public static PlatformScheduler create(Plugin plugin, VersionInfo info) {
        if (info.isFolia()) {
            try {
                return new FoliaPlatformScheduler(plugin);
            } catch (Throwable t) {
                plugin.getLogger().warning("Folia scheduler unavailable, falling back to Bukkit: " + t.getMessage());
            }
        }
        return new BukkitPlatformScheduler(plugin);
    }
}
