package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;

import org.bukkit.entity.Entity;

/**
 * Citizens NPC integration.
 *
 * Reads config:
 *  - {@code skip_in_mob_clear}          (default true)
 *  - {@code skip_in_entity_limiter}     (default true)
 *  - {@code skip_in_entity_culling}     (default true)
 *  - {@code skip_in_mob_ai_throttler}   (default true)
 *
 * Uses reflection to resolve {@code net.citizensnpcs.api.CitizensAPI}, so no
 * compile-time dependency on Citizens is needed. {@link #isNPC} returns false
 * while the registry is not resolved.
 */
public final class CitizensIntegration extends AbstractIntegration {

    /** Stable integration id. */
    public static final String ID = "citizens";

    private Object npcRegistry;
    private Method isNPC;
    private Method getNPC;
    private Method getNPCId;
    private Method getNPCName;

    private volatile boolean skipInMobClear         = true;
    private volatile boolean skipInEntityLimiter    = true;
    private volatile boolean skipInEntityCulling    = true;
    private volatile boolean skipInMobAiThrottler   = true;

    public CitizensIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "Citizens"; }
    @Override public String id()         { return ID; }

    @Override
    protected void onEnable() throws Exception {
        skipInMobClear       = getConfig().getBoolean("skip_in_mob_clear", true);
        skipInEntityLimiter  = getConfig().getBoolean("skip_in_entity_limiter", true);
        skipInEntityCulling  = getConfig().getBoolean("skip_in_entity_culling", true);
        skipInMobAiThrottler = getConfig().getBoolean("skip_in_mob_ai_throttler", true);

        // Reflect into CitizensAPI; any failure propagates out of onEnable.
        Class<?> apiCls = Class.forName("net.citizensnpcs.api.CitizensAPI");
        // getNPCRegistry is static. A null registry makes the next line throw, which aborts
        // enable.
        this.npcRegistry = apiCls.getMethod("getNPCRegistry").invoke(null);

        Class<?> registryCls = npcRegistry.getClass();
        // isNPC(Entity) is required: if it is missing, enable fails. The accessors below are
        // optional.
        this.isNPC = registryCls.getMethod("isNPC", Entity.class);

        // Optional accessors — populated only if present.
        try {
            this.getNPC = registryCls.getMethod("getNPC", Entity.class);
        } catch (NoSuchMethodException ignored) { /* no-op */ }
        if (getNPC != null) {
            // getId and getName are resolved on getNPC's declared return type, not on each NPC's
            // runtime class.
            Class<?> npcReturnType = getNPC.getReturnType();
            try { this.getNPCId   = npcReturnType.getMethod("getId"); } catch (NoSuchMethodException ignored) { /* no-op */ }
            try { this.getNPCName = npcReturnType.getMethod("getName"); } catch (NoSuchMethodException ignored) { /* no-op */ }
        }
    }

    @Override
    protected void onDisable() throws Exception {
        // Afterwards isNPC returns false, and id and name lookups return -1 and null.
        this.npcRegistry = null;
        this.isNPC       = null;
        this.getNPC      = null;
        this.getNPCId    = null;
        this.getNPCName  = null;
    }

    /** True if {@code entity} is an NPC under Citizens API. */
    public boolean isNPC(Entity entity) {
        if (entity == null || npcRegistry == null) return false;
        try {
            // Any reflective failure reads as "not an NPC".
            Object result = isNPC.invoke(npcRegistry, entity);
            return (result instanceof Boolean b) && b.booleanValue();
        } catch (Throwable t) {
            return false;
        }
    }

    /** Returns the NPC id or {@code -1} if not an NPC / unresolved. */
    public int getNPCId(Entity entity) {
        // After disable getNPC is null as well, so this early return also covers a cleared
        // registry.
        if (entity == null || getNPC == null || getNPCId == null) return -1;
        try {
            Object npc = getNPC.invoke(npcRegistry, entity);
            if (npc == null) return -1;
            Object id = getNPCId.invoke(npc);
            // Any Number is narrowed to int. A non-numeric id gives -1, the same as no NPC.
            return (id instanceof Number n) ? n.intValue() : -1;
        } catch (Throwable t) {
            return -1;
        }
    }

    /** Returns the NPC name or {@code null} if not an NPC / unresolved. */
    public String getNPCName(Entity entity) {
        if (entity == null || getNPC == null || getNPCName == null) return null;
        try {
            Object npc = getNPC.invoke(npcRegistry, entity);
            if (npc == null) return null;
            Object name = getNPCName.invoke(npc);
            // A non-String name yields null, which looks the same as having no NPC.
            return (name instanceof String s) ? s : null;
        } catch (Throwable t) {
            return null;
        }
    }

    public boolean skipInMobClear()        { return skipInMobClear; }
    public boolean skipInEntityLimiter()   { return skipInEntityLimiter; }
    public boolean skipInEntityCulling()   { return skipInEntityCulling; }
    public boolean skipInMobAiThrottler()  { return skipInMobAiThrottler; }
}
