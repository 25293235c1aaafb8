package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.NamespacedKey;
import org.bukkit.entity.Entity;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;

/**
 * CrazyEnchantments integration.
 *
 * {@link #isEnchantEntity(Entity)} identifies CE visual entities via
 * persistent-data tags, metadata and custom names, so they can be excluded
 * from entity cleanup.
 */
public final class CrazyEnchantmentsIntegration extends AbstractIntegration {

    public static final String ID = "crazyenchantments";

    private Object crazyEnchantmentsInstance;

    private volatile boolean protectEnchantEntities = true;
    /**
     * Independent switches. Only enchantVisualExclusion affects isEnchantEntity, where it gates
     * the custom-name fallback.
     */
    private volatile boolean enchantVisualExclusion = true;

    public CrazyEnchantmentsIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "CrazyEnchantments";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        protectEnchantEntities = getConfig().getBoolean("protect_enchant_entities", true);
        enchantVisualExclusion = getConfig().getBoolean("enchant_visual_exclusion", true);

        Plugin cePlugin = plugin.getServer().getPluginManager().getPlugin("CrazyEnchantments");
        if (cePlugin == null) {
            throw new Exception("CrazyEnchantments plugin not found");
        }

        // Cache the main instance if available, else the plugin object
        try {
            Class<?> mainClass = Class.forName("me.badbones69.crazyenchantments.CrazyEnchantments");
            crazyEnchantmentsInstance = mainClass.getMethod("getInstance").invoke(null);
        } catch (Throwable t) {
            crazyEnchantmentsInstance = cePlugin;
        }
    }

    @Override
    protected void onDisable() throws Exception {
        crazyEnchantmentsInstance = null;
    }

    /**
     * Returns {@code true} if the entity is a CrazyEnchantments visual entity
     * that should be excluded from cleanup removal.
     *
     * An entity matches if it carries:
     *   - a BYTE persistent-data tag under "crazyenchantments:visual", OR
     *   - metadata key "ce_visual" or "crazy_enchant", OR
     *   - when visual exclusion is on, a custom name containing "§" or
     *     starting with "ce_"
     *
     * @param entity the entity to inspect
     * @return {@code true} if this entity must not be removed
     */
    public boolean isEnchantEntity(Entity entity) {
        // The cached instance is null before enable and after disable, so nothing matches outside
        // the enabled state.
        if (entity == null || crazyEnchantmentsInstance == null) {
            return false;
        }
        try {
            // Check persistent data ("crazyenchantments:visual" key)
            NamespacedKey ceKey = new NamespacedKey("crazyenchantments", "visual");
            if (entity.getPersistentDataContainer()
                    .has(ceKey, PersistentDataType.BYTE)) {
                return true;
            }

            // Check metadata
            if (entity.hasMetadata("ce_visual") || entity.hasMetadata("crazy_enchant")) {
                return true;
            }
        } catch (Throwable ignored) {}

        // Fallback: coloured or "ce_"-prefixed custom names
        if (enchantVisualExclusion) {
            // This runs outside the try above, so an exception from getCustomName is not swallowed
            // here.
            String name = entity.getCustomName();
            // For example, "ce_glow" or any name carrying a § colour code matches, while a plain
            // "Zombie" does not.
            if (name != null && (name.contains("§") || name.startsWith("ce_"))) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns {@code true} if CrazyEnchantments entities should be protected
     * from cleanup.
     */
    public boolean protectEnchantEntities() {
        return protectEnchantEntities;
    }

    /**
     * Returns {@code true} if the custom-name heuristic should be applied to
     * identify CE visuals that lack metadata tags.
     */
    public boolean enchantVisualExclusion() {
        return enchantVisualExclusion;
    }
}
