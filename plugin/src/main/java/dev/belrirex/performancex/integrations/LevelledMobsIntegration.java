/*
 * Checks on enable that a plugin named "LevelledMobs" is loaded, and offers getLevel, which reads
 * a mob's level from Bukkit entity metadata. getLevel keeps no state and does not propagate
 * exceptions. It answers 0 for anything it cannot read.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.util.List;

import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;

public final class LevelledMobsIntegration extends AbstractIntegration {

    public static final String ID = "levelledmobs";

    public LevelledMobsIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "LevelledMobs";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        Plugin target = plugin.getServer().getPluginManager().getPlugin("LevelledMobs");
        if (target == null) {
            throw new Exception("LevelledMobs not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }

    /**
     * Returns the level of a LevelledMobs entity, or 0 if not levelled.
     * Level is stored as metadata with key "levelledmobs-level".
     */
    public int getLevel(Entity entity) {
        // Non-living entities such as items or projectiles return 0 before any metadata lookup,
        // and so does null, since instanceof is false for null.
        if (!(entity instanceof LivingEntity)) return 0;
        try {
            List<MetadataValue> vals = entity.getMetadata("levelledmobs-level");
            if (vals.isEmpty()) return 0;
            // Only the first metadata value is used, whichever plugin attached it. asInt converts
            // the stored value, so a stored 5 yields 5.
            return vals.get(0).asInt();
        } catch (Throwable ignored) {
            return 0;
        }
    }
}
