/*
 * Decides whether a Bukkit entity is an NPC by asking, in turn, the Citizens registry resolved
 * through reflection, a boolean "NPC" metadata entry and, when a juliarn NPC class loaded, a
 * "player-npc" metadata entry. onEnable resolves the reflective handles and reads the protection
 * settings, and onDisable clears the handles. isPlayerNPC uses only the handles that are non-null,
 * so when none resolved it falls back to metadata alone.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;

import org.bukkit.entity.Entity;
import org.bukkit.metadata.MetadataValue;

/**
 * NPC detection integration using Citizens, juliarn NPC classes and Bukkit metadata.
 */
public final class PlayerNPCIntegration extends AbstractIntegration {

    public static final String ID = "playernpc";

    /**
     * Registry returned by CitizensAPI.getNPCRegistry(). The Citizens check runs only when both
     * this and citizensIsNPC are set.
     */
    private Object  citizensRegistry;
    private Method  citizensIsNPC;
    /**
     * Only its presence matters: when non-null, the "player-npc" metadata key is also consulted.
     */
    private Class<?> juliarnNpcEntityCls;

    /**
     * Volatile so that values written in onEnable are visible to other threads reading them
     * through the getters.
     */
    private volatile boolean npcEntityAlwaysProtected = true;
    private volatile int     npcProtectionRadius      = 3;

    public PlayerNPCIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "PlayerNPC"; }
    @Override public String id()         { return ID; }

    @Override
    protected void onEnable() throws Exception {
        ConfigValidator v = new ConfigValidator(plugin.getLogger(), "playernpc");

        npcEntityAlwaysProtected = getConfig().getBoolean("npc_entity_always_protected", true);
        npcProtectionRadius      = v.positiveInt("npc_protection_radius",
                getConfig().getInt("npc_protection_radius", 3), 3);

        // --- Citizens support (reflection) ---
        try {
            Class<?> citizensAPI = Class.forName("net.citizensnpcs.api.CitizensAPI");
            // getNPCRegistry is static, hence the null receiver. isNPC is then looked up on the
            // registry's runtime class.
            citizensRegistry = citizensAPI.getMethod("getNPCRegistry").invoke(null);
            // NPCRegistry.isNPC(Entity) -> boolean
            citizensIsNPC = citizensRegistry.getClass().getMethod("isNPC", Entity.class);
            debug("Resolved Citizens NPCRegistry#isNPC for PlayerNPC detection");
        } catch (Throwable t) {
            debug("Citizens API unavailable, will use metadata fallback: " + t.getMessage());
        }

        // --- juliarn NPC class ---
        try {
            juliarnNpcEntityCls = Class.forName("com.github.juliarn.npc.NPC");
            debug("Resolved juliarn NPC class for metadata cross-reference");
        } catch (Throwable t) {
            // The second class name is tried only when the first cannot be loaded. If neither
            // loads, the field stays null.
            try {
                juliarnNpcEntityCls = Class.forName("com.github.juliarn.npc.modifier.NPC");
                debug("Resolved juliarn NPC modifier class");
            } catch (Throwable ignored) {}
        }

        if (citizensRegistry == null && juliarnNpcEntityCls == null) {
            debug("No direct NPC API found; will rely on Bukkit metadata 'NPC' key");
        }
    }

    @Override
    protected void onDisable() throws Exception {
        citizensRegistry     = null;
        citizensIsNPC        = null;
        juliarnNpcEntityCls  = null;
    }

    /** Returns {@code true} if {@code entity} is a Citizens NPC or carries an NPC metadata flag. */
    public boolean isPlayerNPC(Entity entity) {
        if (entity == null) return false;

        // Citizens check
        if (citizensRegistry != null && citizensIsNPC != null) {
            try {
                Object result = citizensIsNPC.invoke(citizensRegistry, entity);
                // A false or non-Boolean result, or an invocation error, falls through to the
                // metadata checks.
                if (result instanceof Boolean b && b) return true;
            } catch (Throwable ignored) {}
        }

        // Bukkit metadata check
        try {
            for (MetadataValue mv : entity.getMetadata("NPC")) {
                // The first value that reads as true wins. An entity without "NPC" metadata just
                // yields an empty loop.
                if (mv.asBoolean()) return true;
            }
        } catch (Throwable ignored) {}

        // "player-npc" metadata check, only when a juliarn NPC class is present
        if (juliarnNpcEntityCls != null) {
            try {
                for (MetadataValue mv : entity.getMetadata("player-npc")) {
                    if (mv.asBoolean()) return true;
                }
            } catch (Throwable ignored) {}
        }

        return false;
    }

    public boolean isNpcEntityAlwaysProtected() { return npcEntityAlwaysProtected; }
    public int     getNpcProtectionRadius()     { return npcProtectionRadius; }
}
