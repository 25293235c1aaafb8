/*
 * Finds, by reflection on an API class, a public method whose name starts with "is" and whose
 * single parameter accepts an ItemStack, and uses it to classify items. If the class is absent,
 * the method stays null and onEnable still completes. In that case isEcoWeaponItem answers false
 * for every item. Also holds a despawn time read from config, defaulting to 600 seconds.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;

import org.bukkit.inventory.ItemStack;

public final class EcoWeaponsIntegration extends AbstractIntegration {

    public static final String ID = "ecoweapons";

    private Method isEcoWeaponItem;
    private long customDespawnSeconds;

    public EcoWeaponsIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "EcoWeapons"; }
    @Override public String id()         { return ID; }

    @Override
    protected void onEnable() throws Exception {
        customDespawnSeconds = getConfig().getLong("custom_despawn_seconds", 600L);

        try {
            Class<?> apiCls = Class.forName("com.willfp.ecoweapons.api.EcoWeaponsAPI");

            // The first match in getMethods order is kept; that order is not specified by the JDK,
            // so with several candidates the chosen one is not fixed.
            for (Method m : apiCls.getMethods()) {
                if (!m.getName().startsWith("is") || m.getParameterCount() != 1) continue;
                if (ItemStack.class.isAssignableFrom(m.getParameterTypes()[0])) {
                    isEcoWeaponItem = m;
                    break;
                }
            }
        } catch (ClassNotFoundException ignored) {
        }

        debug("EcoWeapons reflected. isEcoWeaponItem=" + (isEcoWeaponItem != null));
    }

    @Override
    protected void onDisable() throws Exception {
        isEcoWeaponItem = null;
    }

    public boolean isEcoWeaponItem(ItemStack item) {
        if (item == null || isEcoWeaponItem == null) return false;
        try {
            // Invoked with a null receiver, so the found method must be static; an instance method
            // throws here and the catch turns that into false.
            Object result = isEcoWeaponItem.invoke(null, item);
            return result instanceof Boolean b && b;
        } catch (Throwable ignored) {
            return false;
        }
    }

    public long customDespawnSeconds() { return customDespawnSeconds; }
}
