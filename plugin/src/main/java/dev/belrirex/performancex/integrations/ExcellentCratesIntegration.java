package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;
import java.util.Collection;

import org.bukkit.World;

/**
 * ExcellentCrates — entity protection during crate opening animations.
 *
 * <p>The integration checks whether any crate opening animation is active; when
 * {@code animation_world_protection} is off, it protects globally while any
 * animation runs.
 *
 * <p>Reflection target: {@code su.nightexpress.excellentcrates.CratesPlugin}.
 * Manager: {@code getCrateManager() / getCrates() → getOpeningAnimations() / getActiveAnimations() / getAnimations()}.
 */
public final class ExcellentCratesIntegration extends AbstractIntegration {

    public static final String ID = "excellentcrates";

    /**
     * Set by onEnable and cleared by onDisable. Every public check returns false while
     * pluginInstance is null.
     */
    private Object pluginInstance;
    private Method getInstance;
    private Method getCrateManager;
    private Method getOpeningAnimations;

    // Config values, volatile for cross-thread visibility.
    private volatile boolean skipItemClearDuringAnimation = true;
    private volatile boolean animationWorldProtection = false;

    public ExcellentCratesIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() { return "ExcellentCrates"; }

    @Override
    public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        skipItemClearDuringAnimation = getConfig().getBoolean("skip_item_clear_during_animation", true);
        animationWorldProtection = getConfig().getBoolean("animation_world_protection", false);

        Class<?> pluginClass = loadPluginClass();
        getInstance = pluginClass.getMethod("getInstance");

        // getInstance is static, so the receiver is null. A null result throws out of onEnable
        // instead of leaving the other fields half resolved.
        pluginInstance = getInstance.invoke(null);// static accessor
        if (pluginInstance == null) {
            throw new Exception("ExcellentCrates getInstance() returned null");
        }

        // Prefer getCrateManager(), fall back to getCrates()
        getCrateManager = resolveMethod(pluginInstance.getClass(), "getCrateManager", "getCrates");

        // getOpeningAnimations / getActiveAnimations on the manager
        getOpeningAnimations = resolveAnimationsMethod();

        debug("ExcellentCrates class: " + pluginClass.getName()
                + ", animations method: " + (getOpeningAnimations != null ? getOpeningAnimations.getName() : "unavailable"));
    }

    @Override
    protected void onDisable() throws Exception {
        pluginInstance = null;
        getInstance = null;
        getCrateManager = null;
        getOpeningAnimations = null;
    }

    // ── Resolution helpers ───────────────────────────────────────────────────

    /**
     * Tries to load the ExcellentCrates main plugin class by both known package paths.
     * The class is <em>not</em> cached in a field — it is used once inside {@link #onEnable}.
     */
    private Class<?> loadPluginClass() throws ClassNotFoundException {
        try {
            return Class.forName("su.nightexpress.excellentcrates.CratesPlugin");
        } catch (ClassNotFoundException e) {
            // Alternative package path
            return Class.forName("com.excellentcraft.crates.ExcellentCrates");
        }
    }

    /**
     * Returns the first {@code Method} found on {@code cls} from {@code names} (in order),
     * or {@code null} if none are present.
     */
    private Method resolveMethod(Class<?> cls, String... names) {
        for (String name : names) {
            try {
                return cls.getMethod(name);
            } catch (NoSuchMethodException ignored) {}
        }
        return null;
    }

    /**
     * Resolves the best available animations method. Tries {@code getCrateManager().getOpeningAnimations()}
     * first, then {@code getCrateManager().getActiveAnimations()}, then falls back to direct methods
     * on the plugin instance.
     */
    private Method resolveAnimationsMethod() {
        // Depends on pluginInstance and getCrateManager, so onEnable must resolve the manager
        // accessor before calling this.
        if (pluginInstance == null) return null;

        // Try manager chain
        try {
            if (getCrateManager != null) {
                // The manager is fetched here only to find the method on its runtime class.
                // hasActiveCrateAnimation fetches it again on every call.
                Object manager = getCrateManager.invoke(pluginInstance);
                if (manager != null) {
                    for (String name : new String[]{"getOpeningAnimations", "getActiveAnimations", "getAnimations"}) {
                        // Names are tried in this order, and the first one found wins.
                        try { return manager.getClass().getMethod(name); } catch (NoSuchMethodException ignored) {}
                    }
                }
            }
        } catch (Throwable ignored) {}

        // Direct fallback on plugin instance
        return resolveMethod(pluginInstance.getClass(),
                "getOpeningAnimations", "getActiveAnimations", "getAnimations");
    }

    // ── Public API ───────────────────────────────────────────────────────────

    /**
     * Returns {@code true} if any crate opening animation is currently running.
     * When {@code animation_world_protection} is enabled, only animations belonging to
     * {@code world} count; otherwise any animation triggers protection.
     */
    public boolean hasActiveCrateAnimation(World world) {
        if (world == null || pluginInstance == null) return false;
        try {
            // Without a manager accessor, the animations method is invoked on the plugin instance
            // itself, matching the direct fallback in resolveAnimationsMethod.
            Object target = pluginInstance;
            if (getCrateManager != null) {
                target = getCrateManager.invoke(pluginInstance);
                if (target == null) return false;
            }
            if (getOpeningAnimations == null) return false;
            // A method resolved by the plugin-instance fallback is invoked on the plugin instance.
            if (!getOpeningAnimations.getDeclaringClass().isInstance(target)) target = pluginInstance;

            Object result = getOpeningAnimations.invoke(target);
            // A null or non-Collection result, such as a Map, counts as no running animation.
            if (!(result instanceof Collection<?> animations)) return false;
            if (animations.isEmpty()) return false;

            // With per-world filtering off, one animation in any world protects every world.
            if (!animationWorldProtection) return true;

            // Per-world filter: check whether any animation has its world equal to `world`
            for (Object anim : animations) {
                try {
                    // getWorld is looked up on each animation's own runtime class, so animations
                    // of different types are each handled.
                    Method getWorld = anim.getClass().getMethod("getWorld");
                    Object animWorld = getWorld.invoke(anim);
                    if (world.equals(animWorld)) return true;
                } catch (Throwable ignored) {
                    // If we cannot determine the world, conservatively protect
                    return true;
                }
            }
            // Reached only when every animation reported a world and none equals the given one.
            return false;
        } catch (Throwable t) {
            // Any reflection failure outside the loop reports no animation rather than protecting.
            return false;
        }
    }

    public boolean isSkipItemClearDuringAnimation() { return skipItemClearDuringAnimation; }

    public boolean isAnimationWorldProtection() { return animationWorldProtection; }
}
