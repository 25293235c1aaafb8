/*
 * Enables when the MagicMount plugin is loaded and exposes two things to callers: the
 * protect_mount_entities setting, and isMountEntity. isMountEntity treats any entity carrying
 * MagicMount metadata as a mount. Detection works directly through Bukkit metadata, so it does not
 * depend on onEnable having succeeded.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.util.List;

import org.bukkit.entity.Entity;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;

public final class MagicMountIntegration extends AbstractIntegration {
    public static final String ID = "magicmount";

    /**
     * Only whether metadata exists under this key matters, not what its values are.
     */
    private static final String MOUNT_META_KEY = "MagicMount";

    private volatile boolean protectMountEntities;

    public MagicMountIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "MagicMount"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        this.protectMountEntities = getConfig().getBoolean("protect_mount_entities", true);
        final Plugin target = plugin.getServer().getPluginManager().getPlugin("MagicMount");
        if (target == null) {
            throw new Exception("MagicMount plugin not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }

    public boolean protectMountEntities() { return protectMountEntities; }

    public boolean isMountEntity(final Entity e) {
        if (e == null) return false;
        try {
            final List<MetadataValue> meta = e.getMetadata(MOUNT_META_KEY);
            // Any value at all counts, even a false one, which differs from the asBoolean check
            // used for cosmetics.
            return meta != null && !meta.isEmpty();
        } catch (final Throwable ignored) {
            return false;
        }
    }
}
