/*
 * Asks PlaytimeRewards, through reflection, whether it is currently processing rewards, and holds
 * the settings for deferring rewards when TPS is low. onEnable must load the PlaytimeRewards
 * class, then looks for its instance and an isProcessingRewards method, which
 * isRewardProcessingActive calls. If the instance or method is missing, enable still succeeds but
 * the check returns false.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reward processing detection for PlaytimeRewards.
 */
public final class PlaytimeRewardsIntegration extends AbstractIntegration {

    public static final String ID = "playtimerewards";

    private Object ptrInstance;
    private Method isProcessingRewardsMethod;

    private volatile boolean deferRewardsOnLag       = true;
    private volatile double  rewardDeferTpsThreshold = 16.0;

    public PlaytimeRewardsIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "PlaytimeRewards"; }
    @Override public String id()         { return ID; }

    @Override
    protected void onEnable() throws Exception {
        ConfigValidator v = new ConfigValidator(plugin.getLogger(), "playtimerewards");

        deferRewardsOnLag        = getConfig().getBoolean("defer_rewards_on_lag", true);
        rewardDeferTpsThreshold  = v.positiveDouble("reward_defer_tps_threshold",
                getConfig().getDouble("reward_defer_tps_threshold", 16.0), 16.0);

        Class<?> cls = Class.forName("me.clip.playtimerewards.PlaytimeRewards");

        // Try getInstance() first, then fall back to a static field named "instance"
        try {
            // Only a missing getInstance method triggers the field fallback. An exception thrown
            // while invoking getInstance propagates out of onEnable.
            ptrInstance = cls.getMethod("getInstance").invoke(null);
        } catch (NoSuchMethodException ignored) {
            try {
                Field f = cls.getDeclaredField("instance");
                // Needed because getDeclaredField may return a non-public field, which cannot be
                // read without this.
                f.setAccessible(true);
                ptrInstance = f.get(null);
            } catch (NoSuchFieldException ignored2) {}
        }

        // When neither lookup found an instance, the method lookup is skipped and both handles
        // stay null.
        if (ptrInstance != null) {
            try {
                isProcessingRewardsMethod = ptrInstance.getClass().getMethod("isProcessingRewards");
            } catch (NoSuchMethodException ignored) {}
        }
    }

    @Override
    protected void onDisable() throws Exception {
        ptrInstance               = null;
        isProcessingRewardsMethod = null;
    }

    /**
     * Returns {@code true} when PlaytimeRewards reports that it is processing rewards.
     */
    public boolean isRewardProcessingActive() {
        if (ptrInstance == null || isProcessingRewardsMethod == null) return false;
        try {
            Object result = isProcessingRewardsMethod.invoke(ptrInstance);
            // Anything other than a Boolean true, including a null result, counts as not
            // processing.
            return result instanceof Boolean b && b;
        } catch (Throwable ignored) {
            return false;
        }
    }

    public boolean isDeferRewardsOnLag()        { return deferRewardsOnLag; }
    public double  getRewardDeferTpsThreshold() { return rewardDeferTpsThreshold; }
}
