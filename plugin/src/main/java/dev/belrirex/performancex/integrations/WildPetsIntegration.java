/*
 * Identifies pet entities and exposes a pet-protection toggle. onEnable reads the toggle, throws
 * if the pets plugin is absent, and stores either the API instance obtained by reflection or,
 * after any reflection failure, the Plugin object. isPetEntity uses that field only as an enabled
 * marker.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.NamespacedKey;
import org.bukkit.entity.Entity;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;

public final class WildPetsIntegration extends AbstractIntegration {

    public static final String ID = "wildpets";
    private Object wildPetsInstance;
    private volatile boolean protectPetEntities = true;

    public WildPetsIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "WildPets"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        protectPetEntities = getConfig().getBoolean("protect_pet_entities", true);
        Plugin wpPlugin = plugin.getServer().getPluginManager().getPlugin("WildPets");
        if (wpPlugin == null) throw new Exception("WildPets plugin not found");
        try {
            Class<?> apiCls = Class.forName("com.bgsoftware.wildpets.WildPets");
            wildPetsInstance = apiCls.getMethod("getInstance").invoke(null);
        } catch (Throwable ignored) {
            wildPetsInstance = wpPlugin;
        }
    }

    @Override
    protected void onDisable() throws Exception {
        wildPetsInstance = null;
    }

    public boolean isPetEntity(Entity entity) {
        // The instance is null before onEnable succeeds and after onDisable, so detection answers
        // false outside the enabled window.
        if (entity == null || wildPetsInstance == null) return false;
        try {
            // An entity counts as a pet if its persistent data holds a string under this key or,
            // failing that, if it carries the metadata key below. Any exception is reported as not
            // a pet.
            NamespacedKey key = new NamespacedKey("wildpets", "pet");
            PersistentDataContainer pdc = entity.getPersistentDataContainer();
            if (pdc.has(key, PersistentDataType.STRING)) return true;
            // Fallback: if entity has metadata indicating it's a wildpet
            if (entity.hasMetadata("wildpets_pet")) return true;
            return false;
        } catch (Throwable t) {
            return false;
        }
    }

    public boolean isProtectPetEntities() { return protectPetEntities; }
}
