package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;

import org.bukkit.entity.Entity;

/**
 * Integration with GlowingEntities (fr.skytasul:glowingentities).
 *
 * Exposes a reflective check whether an entity is currently glowing through
 * GlowingEntities, plus the glow-entity exclusion setting.
 */
public final class GlowingEntitiesIntegration extends AbstractIntegration {

    public static final String ID = "glowingentities";

    private Object  glowingEntitiesInstance;
    private java.lang.reflect.Method isGlowingMethod;
    private boolean isGlowingMethodGlobal = false;  // true = isGlowing(Entity), false = isGlowing(Entity, Player)

    // Config
    private volatile boolean glowEntityExclusion = true;

    public GlowingEntitiesIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "GlowingEntities"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        this.glowEntityExclusion = getConfig().getBoolean("glow_entity_exclusion", true);

        // A missing GlowingEntities class throws out of onEnable. The lookups after this point
        // degrade instead of failing.
        Class<?> cls = Class.forName("fr.skytasul.glowingentities.GlowingEntities");

        // Static GlowingEntities.getInstance(), if present
        try {
            // Only a missing getInstance falls back to the class marker. Any other reflection
            // failure here propagates out of onEnable.
            this.glowingEntitiesInstance = cls.getMethod("getInstance").invoke(null);
        } catch (NoSuchMethodException ignored) {
            // No getInstance(); use the class as marker for static calls
            this.glowingEntitiesInstance = cls;
        }

        // Try isGlowing(Entity) first, fall back to isGlowing(Entity, Player)
        try {
            // isGlowingMethodGlobal must always match the method held, because isGlowingEntity
            // picks the argument count from it.
            this.isGlowingMethod    = cls.getMethod("isGlowing", org.bukkit.entity.Entity.class);
            this.isGlowingMethodGlobal = true;
        } catch (NoSuchMethodException ignored) {
            try {
                Class<?> playerCls    = Class.forName("org.bukkit.entity.Player");
                this.isGlowingMethod  = cls.getMethod("isGlowing",
                        org.bukkit.entity.Entity.class, playerCls);
                this.isGlowingMethodGlobal = false;
            } catch (NoSuchMethodException ignored2) {
                // No isGlowing method available; isGlowingEntity() will return false
            }
        }
    }

    @Override
    protected void onDisable() throws Exception {
        this.glowingEntitiesInstance = null;
        this.isGlowingMethod         = null;
        // Resetting the flag together with the method keeps the pair consistent for the next
        // enable.
        this.isGlowingMethodGlobal   = false;
    }

    /**
     * Returns {@code true} if GlowingEntities reports the given entity as glowing.
     */
    public boolean isGlowingEntity(org.bukkit.entity.Entity entity) {
        if (entity == null || glowingEntitiesInstance == null || isGlowingMethod == null) {
            return false;
        }
        try {
            // The Class marker means static dispatch, so the receiver is null. If the method is
            // really an instance method, the call throws and ends as false.
            Object target = (glowingEntitiesInstance instanceof Class<?>) ? null : glowingEntitiesInstance;
            Object result;
            if (isGlowingMethodGlobal) {
                result = isGlowingMethod.invoke(target, entity);
            } else {
                // Per-player variant — called with a null Player
                result = isGlowingMethod.invoke(target, entity, null);
            }
            // A null or non-Boolean result reads as not glowing.
            return result instanceof Boolean b && b;
        } catch (Throwable ignored) {
            return false;
        }
    }

    public boolean isGlowEntityExclusion() { return glowEntityExclusion; }
}
