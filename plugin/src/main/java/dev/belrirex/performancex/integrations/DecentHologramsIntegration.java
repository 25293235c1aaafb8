/*
 * Decides whether an entity belongs to DecentHolograms so that performance features can skip it,
 * and caches five per-feature skip flags from config. Enable tries to find a static
 * isHologramEntity(Entity) method by reflection. isHologram uses that method when it is present,
 * and otherwise scans the entity's persistent data keys for a known namespace. Enabling never
 * checks the plugin manager, and disabling drops the reflected method, after which every check
 * goes through the key scan.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;

import org.bukkit.NamespacedKey;
import org.bukkit.entity.Entity;
import org.bukkit.persistence.PersistentDataContainer;

public final class DecentHologramsIntegration extends AbstractIntegration {

    public static final String ID = "decentholograms";

    /**
     * Null when the API class or method was not found, or after disable; isHologram then goes
     * straight to the key scan.
     */
    private Method isHologramEntity;
    private Object api;

    /**
     * All five start true, so the getters answer true before enable reads the config.
     */
    private volatile boolean skipInMobClear    = true;
    private volatile boolean skipInEntityLimiter = true;
    private volatile boolean skipInEntityCulling = true;
    private volatile boolean skipInMobAiThrottler= true;
    private volatile boolean skipInCollisionLimiter = true;

    public DecentHologramsIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "DecentHolograms"; }
    @Override public String id()   { return ID; }

    @Override
    protected void onEnable() throws Exception {
        skipInMobClear       = getConfig().getBoolean("skip_in_mob_clear", true);
        skipInEntityLimiter  = getConfig().getBoolean("skip_in_entity_limiter", true);
        skipInEntityCulling  = getConfig().getBoolean("skip_in_entity_culling", true);
        skipInMobAiThrottler = getConfig().getBoolean("skip_in_mob_ai_throttler", true);
        skipInCollisionLimiter = getConfig().getBoolean("skip_in_collision_limiter", true);

        // Attempt DecentHolograms API for direct entity detection
        try {
            // Only the two lookup failures are caught. Other errors raised while loading the
            // class, such as a linkage error, propagate out of enable.
            final Class<?> apiCls = Class.forName("eu.decentsoftware.holograms.api.DHAPI");
            isHologramEntity = apiCls.getMethod("isHologramEntity", Entity.class);
        } catch (final NoSuchMethodException | ClassNotFoundException ignored) {
            // isHologram() falls back to PersistentDataContainer markers
        }
    }

    @Override
    protected void onDisable() throws Exception { isHologramEntity = null; api = null; }

    public boolean isHologram(final Entity entity) {
        if (entity == null) return false;

        if (isHologramEntity != null) {
            try {
                // The receiver is null because the method is looked up as static. A non-Boolean
                // result, or any thrown error, falls through to the key scan instead of returning.
                final Object result = isHologramEntity.invoke(null, entity);
                if (result instanceof Boolean) return (Boolean) result;
            } catch (final Throwable ex) {
                // Fall through to PDC detection
            }
        }

        // Fallback: check for DecentHolograms PersistentDataContainer markers
        try {
            final PersistentDataContainer pdc = entity.getPersistentDataContainer();
            // Any key whose namespace is exactly decentholograms or dh marks a hologram. For
            // example, a key dh:line gives true, while an entity holding only minecraft keys gives
            // false.
            for (final NamespacedKey key : pdc.getKeys()) {
                if (key.getNamespace().equals("decentholograms") || key.getNamespace().equals("dh")) return true;
            }
            return false;
        } catch (final Throwable ex) {
            // Errors while reading the container count as not a hologram, so callers never see an
            // exception from this method.
            return false;
        }
    }

    public boolean skipInMobClear()         { return skipInMobClear; }

    public boolean skipInEntityLimiter()    { return skipInEntityLimiter; }

    public boolean skipInEntityCulling()    { return skipInEntityCulling; }

    public boolean skipInMobAiThrottler()   { return skipInMobAiThrottler; }

    public boolean skipInCollisionLimiter() { return skipInCollisionLimiter; }
}
