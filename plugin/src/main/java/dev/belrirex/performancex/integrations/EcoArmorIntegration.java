/*
 * Integration for EcoArmor that reads three settings on enable and then uses reflection to find a
 * check on the EcoArmor API class that recognises armor items. If the API class is absent,
 * enabling still succeeds and isEcoArmorItem returns false for every item. isEcoArmorEntity
 * separately recognises entities that carry a string under the ecoarmor:display key, but only
 * while protectFurnitureEntities is true. onDisable clears the reflected method, so item checks
 * made after it return false.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;

import org.bukkit.NamespacedKey;
import org.bukkit.entity.Entity;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;

public final class EcoArmorIntegration extends AbstractIntegration {

    public static final String ID = "ecoarmor";

    /**
     * Null until onEnable finds a matching method and null again after onDisable; isEcoArmorItem
     * returns false at once while it is null.
     */
    private Method isEcoArmorItem;

    private boolean protectFurnitureEntities;
    private boolean protectCustomBlocks;
    private long customDespawnSeconds;

    public EcoArmorIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "EcoArmor"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        protectFurnitureEntities = getConfig().getBoolean("protect_furniture_entities", true);
        protectCustomBlocks = getConfig().getBoolean("protect_custom_blocks", false);
        customDespawnSeconds = getConfig().getLong("custom_despawn_seconds", 600);

        try {
            Class<?> apiCls = Class.forName("com.willfp.ecoarmor.api.EcoArmorAPI");
            for (Method m : apiCls.getMethods()) {
                // Takes the first public method whose name starts with "is" and whose single
                // parameter accepts an ItemStack. When several methods match, the one kept depends
                // on the order in which getMethods reports them.
                if (m.getName().startsWith("is") && m.getParameterCount() == 1
                        && ItemStack.class.isAssignableFrom(m.getParameterTypes()[0])) {
                    this.isEcoArmorItem = m;
                    break;
                }
            }
        } catch (ClassNotFoundException ignored) {
            // EcoArmor API class not present; item checks will return false
        }

        debug("EcoArmor reflected. isEcoArmorItem=" + (isEcoArmorItem != null));
    }

    @Override
    protected void onDisable() throws Exception {
        isEcoArmorItem = null;
    }

    /** Reflected check for EcoArmor item API. */
    public boolean isEcoArmorItem(ItemStack item) {
        if (item == null || isEcoArmorItem == null) return false;
        try {
            // The method is invoked with a null receiver, so this works only for a static method.
            // A result that is not a Boolean, or any exception, counts as false.
            Object result = isEcoArmorItem.invoke(null, item);
            return result instanceof Boolean && (Boolean) result;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /** Furniture utility-entity safety tag. */
    public boolean isEcoArmorEntity(Entity entity) {
        if (!protectFurnitureEntities || entity == null) return false;
        try {
            // Only a STRING value is tested for; the same key holding another type does not match.
            NamespacedKey key = new NamespacedKey("ecoarmor", "display");
            return entity.getPersistentDataContainer().has(key, PersistentDataType.STRING);
        } catch (Throwable ignored) {
            return false;
        }
    }

    public boolean protectFurnitureEntities() { return protectFurnitureEntities; }
    public long customDespawnSeconds() { return customDespawnSeconds; }
}
