package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.util.Set;

import org.bukkit.NamespacedKey;
import org.bukkit.entity.Entity;
import org.bukkit.persistence.PersistentDataContainer;

/**
 * Integration for FurnitureMaster.
 *
 * <p>Detects FurnitureMaster furniture entities via the "furnituremaster" PersistentDataContainer namespace.
 *
 * <p>Two toggles are exposed:
 * <ul>
 *   <li>{@code furniture_entity_exclusion} — furniture entity exclusion.</li>
 *   <li>{@code tile_entity_exclusion} — tile entity exclusion.</li>
 * </ul>
 */
public final class FurnitureMasterIntegration extends AbstractIntegration {

    public static final String ID = "furnituremaster";

    /** PDC namespace marker on FurnitureMaster furniture entities. */
    private static final String PDC_NAMESPACE = "furnituremaster";

    private Class<?> furnitureMasterClass;

    private volatile boolean furnitureEntityExclusion = true;
    private volatile boolean tileEntityExclusion = true;

    public FurnitureMasterIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "FurnitureMaster";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // Both toggles are read before the class probe, so they hold their configured values even
        // when enabling throws. Missing keys default to true.
        furnitureEntityExclusion = getConfig().getBoolean("furniture_entity_exclusion", true);
        tileEntityExclusion = getConfig().getBoolean("tile_entity_exclusion", true);

        // Candidates are tried in order and the first that loads wins. Only ClassNotFoundException
        // is swallowed; other linkage errors propagate out of onEnable.
        for (String className : new String[]{
                "me.nitpickydev.furnituremaster.FurnitureMaster",
                "me.nitpickydev.furnituremaster.FurnitureMasterPlugin"
        }) {
            try {
                furnitureMasterClass = Class.forName(className);
                break;
            } catch (ClassNotFoundException ignored) {
            }
        }

        // Presence is judged by class availability rather than by the plugin manager's name
        // lookup.
        if (furnitureMasterClass == null) {
            throw new Exception("FurnitureMaster class not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
        furnitureMasterClass = null;
    }

    /**
     * Checks if the given entity has FurnitureMaster PersistentDataContainer keys.
     *
     * <p>Returns {@code true} if any key with the {@code furnituremaster} namespace is
     * present on the entity.
     *
     * @param entity the entity to check.
     * @return {@code true} if the entity has FurnitureMaster PDC markers, {@code false} otherwise.
     */
    public boolean isFurnitureEntity(Entity entity) {
        // A null class means the integration is not enabled, so no entity counts as furniture
        // then.
        if (entity == null || furnitureMasterClass == null) return false;
        try {
            PersistentDataContainer pdc = entity.getPersistentDataContainer();
            Set<NamespacedKey> keys = pdc.getKeys();
            if (keys == null || keys.isEmpty()) return false;
            // Any key whose namespace is exactly "furnituremaster" qualifies; the key's name part
            // is not examined.
            for (NamespacedKey key : keys) {
                if (PDC_NAMESPACE.equals(key.getNamespace())) {
                    return true;
                }
            }
            return false;
        } catch (Throwable ignored) {
            return false;
        }
    }

    public boolean isFurnitureEntityExclusion() {
        return furnitureEntityExclusion;
    }

    public boolean isTileEntityExclusion() {
        return tileEntityExclusion;
    }
}
