package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.util.Set;

import org.bukkit.NamespacedKey;
import org.bukkit.entity.Entity;
import org.bukkit.persistence.PersistentDataContainer;

/**
 * Integration with MysticPets pet management system.
 * Detects pet-owned entities and exposes the pet protection settings.
 */
public final class MysticPetsIntegration extends AbstractIntegration {

    public static final String ID = "mysticpets";
    private static final String PDC_NAMESPACE = "mysticpets";

    private Class<?> mysticPetsClass;

    private volatile boolean protectPetEntities = true;
    private volatile int petEntityProtectionRadius = 4;

    public MysticPetsIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "MysticPets"; }
    @Override public String id()         { return ID; }

    @Override
    protected void onEnable() throws Exception {
        ConfigValidator validator = new ConfigValidator(plugin.getLogger(), ID);
        protectPetEntities = getConfig().getBoolean("protect_pet_entities", true);
        // The radius is read with 4 as the default and then passed through the validator's
        // positiveInt check, which also falls back to 4.
        petEntityProtectionRadius = validator.positiveInt("pet_entity_protection_radius",
            getConfig().getInt("pet_entity_protection_radius", 4), 4);
        // This runs after both settings are read, so if the class is missing, enable throws but
        // the settings above are already updated.
        mysticPetsClass = Class.forName("dev.splityosis.mysticpets.MysticPets");
    }

    @Override
    protected void onDisable() throws Exception {
        mysticPetsClass = null;
    }

    /**
     * Determines if an entity is owned by the MysticPets plugin.
     * Checks the PersistentDataContainer for keys in the "mysticpets" namespace.
     */
    public boolean isPetEntity(Entity entity) {
        // A null class reference means enable did not complete or disable ran, so no entity counts
        // as a pet.
        if (entity == null || mysticPetsClass == null) return false;

        try {
            // Check PersistentDataContainer for mysticpets namespace keys
            PersistentDataContainer pdc = entity.getPersistentDataContainer();
            Set<NamespacedKey> keys = pdc.getKeys();
            if (keys != null && !keys.isEmpty()) {
                for (NamespacedKey key : keys) {
                    // Any key in this namespace is enough. Key names and stored values are never
                    // read.
                    if (PDC_NAMESPACE.equals(key.getNamespace())) {
                        return true;
                    }
                }
            }

            return false;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /** Whether to protect pet-owned entities from culling. */
    public boolean isProtectPetEntities() { return protectPetEntities; }

    /** Protection radius around pet entities. */
    public int getPetEntityProtectionRadius() { return petEntityProtectionRadius; }
}
