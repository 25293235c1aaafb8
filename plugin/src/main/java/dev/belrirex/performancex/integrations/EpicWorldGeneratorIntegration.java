/*
 * Hooks EpicWorldGenerator through reflection so other code can ask whether world generation is
 * currently running, and exposes a chunk throttle interval and a structure-entity protection flag.
 * onEnable reads config, then requires the main class and its static getInstance, which throw if
 * absent. It then tries to reach a generation manager and its isGenerating method. Missing methods
 * there are tolerated, leaving isEWGGenerating permanently false. onDisable clears every reflected
 * reference, while the two settings keep their last values.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;

public final class EpicWorldGeneratorIntegration extends AbstractIntegration {
    public static final String ID = "epicworldgenerator";

    private Object ewgInstance;
    private Object generationManager;
    private Method isGeneratingMethod;

    /**
     * Volatile, like the flag below, so readers on other threads see the values written by
     * onEnable.
     */
    private volatile long worldgenChunkThrottleMs = 50L;
    private volatile boolean protectGenStructureEntities = true;

    public EpicWorldGeneratorIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "EpicWorldGenerator"; }
    @Override public String id() { return ID; }

    @Override protected void onEnable() throws Exception {
        ConfigValidator v = new ConfigValidator(plugin.getLogger(), ID);
        // The raw value, default 50, is handed to the validator together with a fallback of 50.
        worldgenChunkThrottleMs = v.positiveLong("worldgen_chunk_throttle_ms",
                getConfig().getLong("worldgen_chunk_throttle_ms", 50L), 50L);
        protectGenStructureEntities = getConfig().getBoolean("protect_gen_structure_entities", true);

        Class<?> ewgClass = Class.forName("com.epicgames.epicworldgenerator.EpicWorldGenerator");
        // invoke(null) because getInstance is treated as static; a missing class or method throws
        // out of onEnable.
        ewgInstance = ewgClass.getMethod("getInstance").invoke(null);
        // Only a NoSuchMethodException is swallowed; an exception thrown while invoking
        // getGenerationManager still propagates out of onEnable.
        try {
            Method getGenMgr = ewgInstance.getClass().getMethod("getGenerationManager");
            generationManager = getGenMgr.invoke(ewgInstance);
            // A null manager leaves isGeneratingMethod null as well, which makes every lag check
            // return false.
            if (generationManager != null) {
                isGeneratingMethod = generationManager.getClass().getMethod("isGenerating");
            }
        } catch (NoSuchMethodException e) {
            // Lag-check hooks are best-effort; missing methods don't fail enable.
        }
    }

    @Override protected void onDisable() throws Exception {
        ewgInstance = null;
        generationManager = null;
        isGeneratingMethod = null;
    }

    public boolean isEWGGenerating() {
        // All three references must be set; any one missing means the hook is unavailable and the
        // answer is false.
        if (ewgInstance == null || generationManager == null || isGeneratingMethod == null) return false;
        try {
            Object result = isGeneratingMethod.invoke(generationManager);
            // Non-Boolean or null results count as not generating.
            return result instanceof Boolean && (Boolean) result;
        } catch (Throwable t) {
            return false;
        }
    }

    public long getWorldgenChunkThrottleMs() { return worldgenChunkThrottleMs; }
    public boolean isProtectGenStructureEntities() { return protectGenStructureEntities; }
}
