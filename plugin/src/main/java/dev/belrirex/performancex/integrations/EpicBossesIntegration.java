/*
 * Recognises EpicBosses bosses so that other features can protect them. onEnable reads the
 * exclusion flag, health threshold and protected names, fetches the API singleton by reflection
 * and looks up an isBossEntity method on it. onDisable clears both, so isBoss returns false until
 * the next enable. isBoss combines the config rules with the API and a persistent-data tag.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;
import java.util.List;

import org.bukkit.NamespacedKey;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.persistence.PersistentDataType;

public final class EpicBossesIntegration extends AbstractIntegration {

    public static final String ID = "epicbosses";

    private Object epicBossesAPI;
    private Method isBossEntity;

    private boolean excludeFromEntityLimit;
    private double minHealthProtect;
    private List<String> protectBossNames;

    public EpicBossesIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "EpicBosses";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        excludeFromEntityLimit = getConfig().getBoolean("exclude_from_entity_limit", true);
        minHealthProtect = getConfig().getDouble("min_health_protect", 0.0);
        protectBossNames = getConfig().getStringList("protect_boss_names");

        // A missing API class or failing getInstance throws out of onEnable, so enabling succeeds
        // only with an API object.
        Class<?> apiCls = Class.forName("com.epicblaze.epicbosses.api.EpicBossesAPI");
        epicBossesAPI = apiCls.getMethod("getInstance").invoke(null);

        // Takes the first public method on the runtime class named isBossEntity with one
        // parameter, whose type is not checked; if none matches, only the config rules and the tag
        // decide.
        for (Method m : epicBossesAPI.getClass().getMethods()) {
            if (m.getName().equals("isBossEntity") && m.getParameterCount() == 1) {
                isBossEntity = m;
                break;
            }
        }

        debug("EpicBosses API reflected. isBossEntity=" + (isBossEntity != null));
    }

    @Override
    protected void onDisable() throws Exception {
        epicBossesAPI = null;
        isBossEntity = null;
    }

    /**
     * Checks run in order: health threshold, protected names, API call, then persistent data tag. Before enable it
     * returns false.
     */
    public boolean isBoss(Entity entity) {
        if (entity == null || epicBossesAPI == null) return false;

        // A threshold of 0 turns this check off; with a threshold of 100, a living entity at 150
        // health counts as a boss and one at 100 does not.
        if (entity instanceof LivingEntity && minHealthProtect > 0) {
            double hp = ((LivingEntity) entity).getHealth();
            if (hp > minHealthProtect) return true;
        }

        String customName = entity.getCustomName();
        // The custom name must match a listed name exactly, case included.
        if (customName != null && protectBossNames.contains(customName)) return true;

        if (isBossEntity != null) {
            try {
                // When the API call succeeds its answer is final, so the tag check below runs only
                // if the method is missing or the call throws.
                Object result = isBossEntity.invoke(epicBossesAPI, entity);
                return result instanceof Boolean && (Boolean) result;
            } catch (Throwable ignored) {
            }
        }

        try {
            // Looks for a STRING value under the key epicbosses:boss; any error while reading it
            // counts as not a boss.
            NamespacedKey key = new NamespacedKey("epicbosses", "boss");
            return entity.getPersistentDataContainer().has(key, PersistentDataType.STRING);
        } catch (Throwable ignored) {
            return false;
        }
    }

    public boolean excludeFromEntityLimit() {
        return excludeFromEntityLimit;
    }

    public double minHealthProtect() {
        return minHealthProtect;
    }
}
