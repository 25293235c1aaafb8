package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.util.List;

import org.bukkit.entity.Entity;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;

/**
 * Integration with HoloMobHealth.
 *
 * HoloMobHealth creates health indicator holograms above mobs. These hologram
 * entities can be recognised so that they are protected from culling and
 * excluded from cleanup.
 */
public final class HoloMobHealthIntegration extends AbstractIntegration {

    public static final String ID = "holomomhealth";
    private static final String META_KEY = "HoloMobHealth";

    private volatile boolean hologramEntityExclusion = true;
    private volatile int healthHologramCullDistance = 32;

    public HoloMobHealthIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "HoloMobHealth"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        hologramEntityExclusion = getConfig().getBoolean("hologram_entity_exclusion", true);
        // Defaults to 32 when health_hologram_cull_distance is absent. It is only stored and
        // returned here.
        healthHologramCullDistance = getConfig().getInt("health_hologram_cull_distance", 32);
        Plugin raw = plugin.getServer().getPluginManager().getPlugin("HoloMobHealth");
        if (raw == null) {
            // Absence is reported as IllegalStateException here, and the settings above have
            // already been read by then.
            throw new IllegalStateException("HoloMobHealth plugin instance not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }

    /**
     * Checks whether the given entity is a HoloMobHealth health hologram.
     * Uses metadata and class name to identify health display entities.
     */
    public boolean isHealthHologram(Entity entity) {
        // With exclusion disabled, every entity is reported as not a health hologram.
        if (!hologramEntityExclusion || entity == null) return false;

        // Any metadata under HoloMobHealth counts, whatever its values. Only a non-empty value
        // list is required.
        if (entity.hasMetadata(META_KEY)) {
            List<MetadataValue> values = entity.getMetadata(META_KEY);
            if (!values.isEmpty()) return true;
        }

        // This fallback uses the runtime class's simple name and matches a prefix of HMH or any
        // occurrence of MobHealth.
        String className = entity.getClass().getSimpleName();
        return className.startsWith("HMH") || className.contains("MobHealth");
    }

    /** Whether hologram entity exclusion is enabled. */
    public boolean hologramEntityExclusion() { return hologramEntityExclusion; }

    /** Distance at which health holograms should not be processed. */
    public int healthHologramCullDistance() { return healthHologramCullDistance; }
}
