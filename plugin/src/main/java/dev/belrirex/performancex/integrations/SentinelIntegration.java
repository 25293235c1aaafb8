package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;

import org.bukkit.entity.Entity;
import org.bukkit.plugin.Plugin;

/**
 * Sentinel support — detects Sentinel NPCs, using the Citizens NPC registry as a fallback.
 */
public final class SentinelIntegration extends AbstractIntegration {

    public static final String ID = "sentinel";

    /** Reflective handle on the Sentinel plugin instance. */
    private Object  sentinelPlugin;
    /** Sentinel's getSentinelFor(Entity) via reflection. */
    private Method  getSentinelFor;
    /** Citizens NPC registry — used to check if an entity is an NPC. */
    private Object  citizensNpcRegistry;
    /** Citizens NPCRegistry.isNPC(Entity) method. */
    private Method  citizensIsNPC;

    /**
     * These defaults apply until onEnable reads the config.
     */
    private boolean npcEntityAlwaysProtected = true;
    private int     npcProtectionRadius      = 3;

    // Sentinel entity class prefix (used as a fast pre-filter before reflection)
    private static final String SENTINEL_PACKAGE  = "org.mcmonkey.sentinel";

    public SentinelIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "Sentinel"; }
    @Override public String id()         { return ID; }

    @Override
    protected void onEnable() throws Exception {
        final ConfigValidator v = new ConfigValidator(plugin.getLogger(), "sentinel");
        this.npcEntityAlwaysProtected = getConfig().getBoolean("npc_entity_always_protected", true);
        // The radius is validated as positive through ConfigValidator, with 3 as the fallback.
        this.npcProtectionRadius      = v.positiveInt("npc_protection_radius",
                getConfig().getInt("npc_protection_radius", 3), 3);

        // --- Sentinel plugin handle ---
        final Plugin snPlugin = plugin.getServer().getPluginManager().getPlugin("Sentinel");
        // Sentinel must be loaded, while Citizens is optional.
        if (snPlugin == null) {
            throw new Exception("Sentinel plugin not found");
        }
        this.sentinelPlugin = snPlugin;

        // getSentinelFor(Entity) on the plugin instance
        try {
            final Class<?> snCls = snPlugin.getClass();
            // getMethod finds only public methods, including inherited ones. If the method is
            // absent, the Citizens registry must stand in.
            this.getSentinelFor = snCls.getMethod("getSentinelFor", Entity.class);
        } catch (final NoSuchMethodException ignored) {
            this.getSentinelFor = null;
        }

        // --- Citizens NPC registry ---
        final Plugin citizensPlugin = plugin.getServer().getPluginManager().getPlugin("Citizens");
        if (citizensPlugin != null) {
            try {
                // CitizensAPI.getNPCRegistry() static method
                final Class<?> apiCls = Class.forName("net.citizensnpcs.api.CitizensAPI");
                final Method registryMethod = apiCls.getMethod("getNPCRegistry");
                // getNPCRegistry is static, so invoke takes null as the target.
                this.citizensNpcRegistry    = registryMethod.invoke(null);
                this.citizensIsNPC          = this.citizensNpcRegistry.getClass().getMethod("isNPC", Entity.class);
            } catch (final Throwable ignored) {
                this.citizensNpcRegistry = null;
                this.citizensIsNPC       = null;
            }
        }

        // At least one reflective lookup must resolve. The class-name fast path alone does not let
        // the enable succeed.
        if (this.getSentinelFor == null && this.citizensIsNPC == null) {
            throw new Exception("Sentinel: could not resolve getSentinelFor() and Citizens NPC registry is unavailable");
        }
    }

    @Override
    protected void onDisable() throws Exception {
        this.sentinelPlugin       = null;
        this.getSentinelFor       = null;
        this.citizensNpcRegistry  = null;
        this.citizensIsNPC        = null;
    }

    /**
     * Returns true if the entity is a Sentinel NPC, or any Citizens NPC when the registry is available.
     *
     * Fast path: check entity class name for org.mcmonkey.sentinel prefix.
     * Slow path: query Sentinel or Citizens API via reflection.
     */
    public boolean isSentinelNPC(final Entity entity) {
        // This returns false before onEnable has found Sentinel and after onDisable.
        if (entity == null || sentinelPlugin == null) return false;

        // Fast path — entity class belongs to Sentinel
        if (entity.getClass().getName().startsWith(SENTINEL_PACKAGE)) return true;

        // Try Sentinel API
        if (getSentinelFor != null) {
            try {
                // A non-null trait means Sentinel manages the entity. An invocation failure falls
                // through to the Citizens check.
                final Object trait = getSentinelFor.invoke(sentinelPlugin, entity);
                if (trait != null) return true;
            } catch (final Throwable ignored) {}
        }

        // Try Citizens NPC registry
        if (citizensNpcRegistry != null && citizensIsNPC != null) {
            try {
                final Object result = citizensIsNPC.invoke(citizensNpcRegistry, entity);
                // Any Citizens NPC counts, not only Sentinel ones. A result that is not a Boolean
                // counts as false.
                return result instanceof Boolean && (Boolean) result;
            } catch (final Throwable ignored) {}
        }

        return false;
    }

    public boolean npcEntityAlwaysProtected() { return npcEntityAlwaysProtected; }
    public int     npcProtectionRadius()      { return npcProtectionRadius; }
}
