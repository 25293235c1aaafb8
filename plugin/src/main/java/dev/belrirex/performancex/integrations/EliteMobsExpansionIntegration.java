/*
 * Decides whether an entity should be protected, by health or by elite level. onEnable reads four
 * config values and loads the API class, throwing when it is absent. It keeps the first public
 * method named getEliteLevel or getEntityLevel. shouldProtect returns true for a living entity
 * whose health reaches min_health_protect, when that threshold is positive. Otherwise, if the
 * level method exists and the minimum level is positive, it compares the returned number against
 * that minimum.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;
import java.util.List;

import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;

public final class EliteMobsExpansionIntegration extends AbstractIntegration {

    public static final String ID = "elitemobs-ext";

    private Object eliteMobsAPI;
    private Method getEliteLevel;
    private boolean excludeFromEntityLimit;
    private double  minHealthProtect;
    private int     minEliteLevelProtect;
    private List<String> protectTiers;

    public EliteMobsExpansionIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "EliteMobs"; }
    @Override public String id()         { return ID; }

    @Override
    protected void onEnable() throws Exception {
        excludeFromEntityLimit = getConfig().getBoolean("exclude_from_entity_limit", true);
        minHealthProtect       = getConfig().getDouble ("min_health_protect", 0.0);
        minEliteLevelProtect   = getConfig().getInt    ("min_elite_level_protect", 1);
        protectTiers           = getConfig().getStringList("protect_tiers");

        // Class.forName throws ClassNotFoundException when the class is missing, so onEnable stops
        // before any method is looked up.
        Class<?> apiCls = Class.forName("com.magmaguy.elitemobs.api.EliteMobsAPI");
        eliteMobsAPI = apiCls;

        for (Method m : apiCls.getMethods()) {
            if (m.getName().equals("getEliteLevel") || m.getName().equals("getEntityLevel")) {
                getEliteLevel = m;
                break;
            }
        }

        debug("EliteMobs expanded. getEliteLevel=" + (getEliteLevel != null)
                + " minLevel=" + minEliteLevelProtect);
    }

    @Override
    protected void onDisable() throws Exception {
        eliteMobsAPI = null;
        getEliteLevel = null;
    }

    public boolean shouldProtect(Entity entity) {
        if (entity == null) return false;

        // With the default threshold of 0.0 the health test is skipped; with 20.0, an entity at 20
        // health is protected whatever its level.
        if (entity instanceof LivingEntity le && minHealthProtect > 0)
            if (le.getHealth() >= minHealthProtect) return true;

        if (getEliteLevel != null && minEliteLevelProtect > 0) {
            try {
                // Called with a null receiver and the entity as the only argument, so this works
                // only for a static one-parameter method; other shapes throw and end as false.
                // With minimum 1, a returned level of 3 protects and 0 does not; a non-Number
                // result also ends as false.
                Object lvl = getEliteLevel.invoke(null, entity);
                if (lvl instanceof Number n) return n.intValue() >= minEliteLevelProtect;
            } catch (Throwable ignored) {
            }
        }
        return false;
    }

    public boolean excludeFromEntityLimit()    { return excludeFromEntityLimit; }
    public int     minEliteLevelProtect()      { return minEliteLevelProtect; }
}
