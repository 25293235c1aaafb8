/*
 * Reports whether a profiler sampler is running by reaching the profiler's API by name through
 * reflection. onEnable fetches the API object and resolves a probe method, isProfilingActive
 * invokes it, and shouldReduceThrottling pairs the answer with a configured flag; after onDisable
 * clears the handles, isProfilingActive returns false.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;

public final class SparkIntegration extends AbstractIntegration {

    public static final String ID = "spark";

    /**
     * Handles filled by onEnable; after it, at most one of getSampler and isSamplerActive is
     * non-null.
     */
    private Object   sparkApi;
    private Method   getSampler;
    private Method   isSamplerActive;
    private volatile boolean detectProfilingSessions = true;
    private volatile boolean reduceThrottlingDuringProfiling = false;

    public SparkIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "spark";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        detectProfilingSessions = getConfig().getBoolean("detect_profiling_sessions", true);
        reduceThrottlingDuringProfiling = getConfig().getBoolean("reduce_throttling_during_profiling", false);

        // Class.forName throws if the provider class is absent, and that exception leaves
        // onEnable.
        Class<?> providerCls = Class.forName("me.lucko.spark.api.SparkProvider");
        Method get = providerCls.getMethod("get");
        sparkApi = get.invoke(null);
        try {
            // Prefers activeSampler; when it is missing, the fallback looks up isSamplerActive on
            // the platform object, and any failure there leaves both probes null so
            // isProfilingActive answers false.
            getSampler       = sparkApi.getClass().getMethod("activeSampler");
            isSamplerActive  = null;
        } catch (NoSuchMethodException ignored) {
            try {
                Method platform = sparkApi.getClass().getMethod("platform");
                Object platformObj = platform.invoke(sparkApi);
                isSamplerActive = platformObj.getClass().getMethod("isSamplerActive");
                getSampler = null;
            } catch (Throwable t) {
                getSampler       = null;
                isSamplerActive  = null;
            }
        }
    }

    @Override
    protected void onDisable() throws Exception {
        sparkApi        = null;
        getSampler      = null;
        isSamplerActive = null;
    }

    public boolean isProfilingActive() {
        // Every failure path, including any exception from a reflective call, ends in false rather
        // than propagating.
        if (sparkApi == null) return false;
        try {
            if (getSampler != null) {
                Object optional = getSampler.invoke(sparkApi);
                Method isPresent = optional.getClass().getMethod("isPresent");
                Object result = isPresent.invoke(optional);
                return result instanceof Boolean b && b;
            }
            if (isSamplerActive != null) {
                Object result = isSamplerActive.invoke(sparkApi);
                return result instanceof Boolean b && b;
            }
        } catch (Throwable ignored) {
        }
        return false;
    }

    public boolean shouldReduceThrottling() {
        // Short-circuit: with the flag false no reflective probe runs; with it true and a sampler
        // present, the result is true.
        return reduceThrottlingDuringProfiling && isProfilingActive();
    }

    public boolean detectProfilingSessions() {
        return detectProfilingSessions;
    }

    public boolean reduceThrottlingDuringProfiling() {
        return reduceThrottlingDuringProfiling;
    }
}
