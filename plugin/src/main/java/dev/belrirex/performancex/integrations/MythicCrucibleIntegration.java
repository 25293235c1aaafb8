package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.plugin.Plugin;

/**
 * Integration with MythicCrucible.
 * Reads crucible furniture and custom item settings and detects MC entities via metadata.
 */
public final class MythicCrucibleIntegration extends AbstractIntegration {

    public static final String ID = "mythiccrucible";

    private boolean protectFromItemClear = true;
    private boolean skipFurnitureInEntityCulling = true;

    public MythicCrucibleIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "MythicCrucible"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // Both settings are read before the presence check, so they are updated even when enable
        // then throws.
        protectFromItemClear = getConfig().getBoolean("protect_from_item_clear", true);
        skipFurnitureInEntityCulling = getConfig().getBoolean("skip_furniture_in_entity_culling", true);

        // Verify the plugin is loaded
        Plugin crucible = plugin.getServer().getPluginManager().getPlugin("MythicCrucible");
        // A missing plugin makes enable fail, unlike integrations that only record presence in a
        // flag.
        if (crucible == null) throw new Exception("MythicCrucible not found");
    }

    @Override
    protected void onDisable() throws Exception {
        // No state to clear — config-backed fields are re-read on enable
    }

    /** Whether items should be protected from item clearing. */
    public boolean protectFromItemClear() {
        return protectFromItemClear;
    }

    /** Whether furniture entities should be skipped during entity culling. */
    public boolean skipFurnitureInEntityCulling() {
        return skipFurnitureInEntityCulling;
    }

    /**
     * Returns true if the given item was created by Crucible (has {@code MythicCrucibleItem} metadata).
     */
    public boolean isCrucibleItem(Item item) {
        // Only Bukkit metadata is consulted, not the persistent data container. A null item is
        // never a Crucible item.
        return item != null && item.hasMetadata("MythicCrucibleItem");
    }

    /**
     * Returns true if the given entity is a furniture entity placed by Crucible,
     * i.e. it has {@code MythicCrucibleFurniture} / {@code MCFurniture} metadata.
     */
    public boolean isFurnitureEntity(Entity e) {
        // Either metadata key marks an entity as furniture. A null entity never counts.
        return e != null && (e.hasMetadata("MythicCrucibleFurniture") || e.hasMetadata("MCFurniture"));
    }
}
