/*
 * Reads the worldgen throttle and structure-entity settings, then finds the OTG entry class. It
 * walks a reflective chain from an engine object to its dimension manager to that manager's
 * isGenerating method. isOTGGenerating calls the end of that chain and returns false whenever any
 * link is missing or the call fails.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;

/**
 * OpenTerrainGenerator API integration.
 * Reports whether OTG is actively generating and exposes the worldgen
 * chunk throttle and structure-entity settings.
 */
public final class OpenTerrainGeneratorIntegration extends AbstractIntegration {
    public static final String ID = "otg";

    private Object otgEngine;
    private Object dimensionManager;
    private Method isGeneratingMethod;

    /**
     * Volatile so that readers on other threads see the values last written by onEnable.
     */
    private volatile long worldgenChunkThrottleMs = 50;
    private volatile boolean protectGenStructureEntities = true;

    public OpenTerrainGeneratorIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "OpenTerrainGenerator"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // The raw value and a fallback of 50 go through the shared ConfigValidator under this
        // integration's id.
        ConfigValidator validator = new ConfigValidator(plugin.getLogger(), ID);
        this.worldgenChunkThrottleMs = validator.positiveLong(
                "worldgen_chunk_throttle_ms",
                getConfig().getLong("worldgen_chunk_throttle_ms", 50),
                50);
        this.protectGenStructureEntities = getConfig().getBoolean("protect_gen_structure_entities", true);

        Class<?> otgClass = null;
        // The candidate class names are tried in order and the first one that loads wins. If
        // neither loads, onEnable throws below.
        for (String name : new String[]{"com.pg85.otg.OTG", "com.pg85.otg.core.OTG"}) {
            try {
                otgClass = Class.forName(name);
                break;
            } catch (ClassNotFoundException ignored) {}
        }
        if (otgClass == null) {
            throw new Exception("OpenTerrainGenerator OTG class not found");
        }

        // The first zero-argument static accessor that returns non-null becomes the engine. Any
        // failure moves on to the next name, so otgEngine may stay null without failing the
        // enable.
        for (String methodName : new String[]{"getEngine", "getPlatform", "getInstance"}) {
            try {
                Method m = otgClass.getMethod(methodName);
                Object result = m.invoke(null);
                if (result != null) {
                    otgEngine = result;
                    break;
                }
            } catch (Throwable ignored) {}
        }

        // Only NoSuchMethodException is caught here. Any other exception thrown while invoking
        // getDimensionManager or resolving isGenerating escapes onEnable.
        if (otgEngine != null) {
            try {
                Method getDimMgr = otgEngine.getClass().getMethod("getDimensionManager");
                dimensionManager = getDimMgr.invoke(otgEngine);
                if (dimensionManager != null) {
                    isGeneratingMethod = dimensionManager.getClass().getMethod("isGenerating");
                }
            } catch (NoSuchMethodException ignored) {}
        }
    }

    @Override
    protected void onDisable() throws Exception {
        otgEngine = null;
        dimensionManager = null;
        isGeneratingMethod = null;
    }

    /** Whether OTG is actively generating terrain. */
    public boolean isOTGGenerating() {
        // All three links of the chain must be bound; otherwise generation is reported as not
        // running.
        if (otgEngine == null || dimensionManager == null || isGeneratingMethod == null) {
            return false;
        }
        try {
            Object result = isGeneratingMethod.invoke(dimensionManager);
            // A null or non-Boolean result counts as not generating.
            return result instanceof Boolean && (Boolean) result;
        } catch (Throwable ignored) {
            return false;
        }
    }

    public long getWorldgenChunkThrottleMs() { return worldgenChunkThrottleMs; }
    public boolean isProtectGenStructureEntities() { return protectGenStructureEntities; }
}
