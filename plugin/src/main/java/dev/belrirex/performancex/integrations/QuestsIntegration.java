/*
 * Loads quest-related settings, then finds the Quests plugin's main class by reflection and,
 * through the registered plugin instance, gets its quest manager and an isNPCQuester(Entity)
 * method. isQuestMob relays entity checks to that method. It answers false whenever protection is
 * off or any reflective piece is missing or fails. onDisable drops the reflective handles so that
 * later checks answer false.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;

import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;

public final class QuestsIntegration extends AbstractIntegration {

    public static final String ID = "quests";

    /**
     * Both reflective handles are set only by onEnable and cleared by onDisable. If either is
     * null, isQuestMob answers false.
     */
    private Object questManager;
    private Method isNPCQuester;
    /**
     * Field initializers match the config defaults, so the getters return these values before
     * onEnable reads the config.
     */
    private volatile boolean protectQuestMobs = true;
    private volatile double throttleQuestScanBelowTps = 15.0;
    private volatile boolean skipInMobClear = true;
    private volatile boolean skipInEntityLimiter = true;

    public QuestsIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String id()   { return ID; }
    @Override public String pluginName() { return "Quests"; }

    @Override
    protected void onEnable() throws Exception {
        ConfigValidator v = new ConfigValidator(plugin.getLogger(), "quests");

        protectQuestMobs = getConfig().getBoolean("protect_quest_mobs", true);
        // The raw configured value and the fallback 15.0 both go to the validator, and whatever it
        // returns is stored.
        throttleQuestScanBelowTps = v.positiveDouble("throttle_quest_scan_below_tps",
                getConfig().getDouble("throttle_quest_scan_below_tps", 15.0), 15.0);
        skipInMobClear = getConfig().getBoolean("skip_in_mob_clear", true);
        skipInEntityLimiter = getConfig().getBoolean("skip_in_entity_limiter", true);

        // Two different plugins ship under the name "Quests"; try both main classes
        Class<?> pluginCls = null;
        // The first class found wins, so if both are on the classpath the pikamug class is used.
        try { pluginCls = Class.forName("me.pikamug.quests.Quests"); } catch (ClassNotFoundException ignored) {}
        if (pluginCls == null) {
            try { pluginCls = Class.forName("com.leonardobishop.quests.QuestsPlugin"); } catch (ClassNotFoundException ignored) {}
        }
        // Only a missing class aborts enabling. Later reflective failures are swallowed below and
        // just leave questManager null.
        if (pluginCls == null) throw new ClassNotFoundException("No supported Quests plugin class found on classpath");

        try {
            Method getQuestManager = pluginCls.getMethod("getQuestManager");
            // The instance comes from the plugin registered as Quests. If it is not an instance of
            // the class found above, invoke throws and the catch leaves questManager null.
            Object pluginInstance = Bukkit.getPluginManager().getPlugin(pluginName());
            if (pluginInstance != null) {
                questManager = getQuestManager.invoke(pluginInstance);
            }
        } catch (Exception ignored) {}

        if (questManager != null) {
            try {
                // Looked up on the manager's runtime class, so it must be a public method whose
                // only parameter is an Entity.
                isNPCQuester = questManager.getClass().getMethod("isNPCQuester", Entity.class);
            } catch (NoSuchMethodException ignored) {}
        }
    }

    @Override
    protected void onDisable() throws Exception {
        questManager = null;
        isNPCQuester = null;
    }

    public boolean isQuestMob(Entity entity) {
        if (entity == null || !protectQuestMobs) return false;
        if (isNPCQuester == null || questManager == null) return false;
        try {
            Object result = isNPCQuester.invoke(questManager, entity);
            // Only a Boolean true counts. A null or non-Boolean return, or any thrown error, gives
            // false.
            return result instanceof Boolean && (Boolean) result;
        } catch (Throwable ignored) {
            return false;
        }
    }

    public double getThrottleQuestScanBelowTps() { return throttleQuestScanBelowTps; }
    public boolean isProtectQuestMobs()           { return protectQuestMobs; }
    public boolean isSkipInMobClear()             { return skipInMobClear; }
    public boolean isSkipInEntityLimiter()        { return skipInEntityLimiter; }
}
