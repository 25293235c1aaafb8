/*
 * Chooses the adapter from the version info: servers that report PDC support get ModernNmsAdapter,
 * and all others get LegacyNmsAdapter, each given the same plugin and info.
 */
package dev.belrirex.performancex.core.nms;

import dev.belrirex.performancex.core.version.VersionInfo;

import org.bukkit.plugin.Plugin;

/** Builds the right {@link NmsAdapter} for the running server. */
public final class NmsAdapterFactory {
    private NmsAdapterFactory() {}

    public static NmsAdapter create(Plugin plugin, VersionInfo info) {
        if (info.supportsPdc()) {
            return new ModernNmsAdapter(plugin, info);
        }
        return new LegacyNmsAdapter(plugin, info);
    }
}
