/*
 * Reads two config values and requires the plugin to be registered; the stored handle gates
 * isThrottled. isThrottled reaches the server's internal tick-rate history by reflection. It calls
 * getServer on the Bukkit server object, reads the public recentTps field of the result and
 * reports throttled when the first entry is below the floor. Any reflection failure, or a null or
 * empty array, counts as not throttled.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.bukkit.plugin.Plugin;

public final class EcoSkillsIntegration extends AbstractIntegration {

    public static final String ID = "ecoskills";

    private Object ecoSkillsPlugin;
    private long skillEntityScanThrottleMs = 500L;
    private boolean protectSkillEntities = true;
    /**
     * Compared strictly against the first recentTps entry: 16.5 gives throttled, while exactly
     * 17.0 does not.
     */
    private static final double TPS_THROTTLE_FLOOR = 17.0;

    public EcoSkillsIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "EcoSkills"; }
    @Override public String id()         { return ID; }

    @Override
    protected void onEnable() throws Exception {
        ConfigValidator v = new ConfigValidator(plugin.getLogger(), "ecoskills");
        skillEntityScanThrottleMs = v.positiveLong("skill_entity_scan_throttle_ms", getConfig().getLong("skill_entity_scan_throttle_ms", 500L), 500L);
        protectSkillEntities = getConfig().getBoolean("protect_skill_entities", true);

        var pm = plugin.getServer().getPluginManager();
        Plugin esPlugin = pm.getPlugin("EcoSkills");
        if (esPlugin == null) {
            throw new Exception("EcoSkills plugin not found");
        }
        this.ecoSkillsPlugin = esPlugin;

        try {
            Class.forName("com.willfp.ecoskills.EcoSkillsPlugin");
        } catch (ClassNotFoundException ignored) {
        }
    }

    @Override
    protected void onDisable() throws Exception {
        ecoSkillsPlugin = null;
    }

    public boolean isThrottled() {
        // Before onEnable or after onDisable the handle is null, so no reflection is attempted and
        // the answer is false.
        if (ecoSkillsPlugin == null) return false;
        try {
            // The method and field are looked up again on every call, so each call pays for
            // getMethod and getField as well as the invocation.
            Object craftServer = plugin.getServer();
            Method getHandle = craftServer.getClass().getMethod("getServer");
            Object nmsServer   = getHandle.invoke(craftServer);
            Field  recentTps   = nmsServer.getClass().getField("recentTps");
            double[] tpsArray  = (double[]) recentTps.get(nmsServer);
            return tpsArray != null && tpsArray.length > 0 && tpsArray[0] < TPS_THROTTLE_FLOOR;
        } catch (Throwable ignored) {
            return false;
        }
    }

    public long    skillEntityScanThrottleMs() { return skillEntityScanThrottleMs; }
    public boolean protectSkillEntities()       { return protectSkillEntities; }
}
