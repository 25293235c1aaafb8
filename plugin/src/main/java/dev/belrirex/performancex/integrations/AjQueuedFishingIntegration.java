/*
 * Detects AjQueuedFishing by loading its main class and recognises its fishing hooks by the
 * namespace of their persistent data keys. onEnable reads the projectile-limiter exclusion flag
 * first, so the flag is set even when the class lookup then throws and ends the enable.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.entity.Entity;

@SuppressWarnings("unused")
public final class AjQueuedFishingIntegration extends AbstractIntegration {

    public static final String ID = "ajqueuedfishing";

    /**
     * Not volatile, and false until onEnable runs; after that the config default is true.
     */
    private boolean excludeHooksFromProjectileLimiter;

    public AjQueuedFishingIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "AjQueuedFishing";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        this.excludeHooksFromProjectileLimiter = getConfig().getBoolean("exclude_hooks_from_projectile_limiter", true);
        Class.forName("net.ajneb97.ajqueuedfishing.AjQueuedFishing");
        debug("AjQueuedFishing detected");
    }

    @Override
    protected void onDisable() throws Exception {
    }

    public boolean excludeHooksFromProjectileLimiter() {
        return excludeHooksFromProjectileLimiter;
    }

    /**
     * A null entity or any error while reading the container gives false; a single key in the
     * ajqueuedfishing namespace is enough for true.
     */
    public boolean isQueuedFishingHook(Entity entity) {
        if (entity == null) return false;
        try {
            for (var key : entity.getPersistentDataContainer().getKeys()) {
                if ("ajqueuedfishing".equals(key.getNamespace())) {
                    return true;
                }
            }
        } catch (Throwable ignored) {
        }
        return false;
    }
}
