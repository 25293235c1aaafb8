package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.NamespacedKey;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.Plugin;

/**
 * MagicSpells integration.
 *
 * Identifies MagicSpells spell effect entities so they can be protected
 * when protect_spell_effect_entities = true.
 *
 * Entities are recognised by PersistentDataContainer keys in the
 * "magicspells" namespace; no MagicSpells API class is imported.
 *
 * ── Config ────────────────────────────────────────────────────────────────────
 *
 *   integrations:
 *     magicspells:
 *       protect_spell_effect_entities: true
 */
public final class MagicSpellsIntegration extends AbstractIntegration {

    public static final String ID = "magicspells";

    /**
     * Non-null exactly while enabled. isSpellEffectEntity uses it only as an enabled flag and
     * never calls into it.
     */
    private Object magicSpellsInstance;

    private volatile boolean protectSpellEffectEntities = true;

    public MagicSpellsIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "MagicSpells"; }
    @Override public String id()         { return ID; }

    @Override
    protected void onEnable() throws Exception {
        protectSpellEffectEntities = getConfig().getBoolean("protect_spell_effect_entities", true);

        Plugin msPlugin = plugin.getServer().getPluginManager().getPlugin("MagicSpells");
        if (msPlugin == null) throw new Exception("MagicSpells plugin not found");

        // Obtain MagicSpells instance via reflection
        try {
            Class<?> msClass = Class.forName("com.nisovin.magicspells.MagicSpells");
            // Calls a static getInstance(). Any failure, including a missing class, falls back to
            // the plugin object, so the field is never left null after enable.
            magicSpellsInstance = msClass.getMethod("getInstance").invoke(null);
        } catch (Throwable ignored) {
            magicSpellsInstance = msPlugin; // fallback: use the plugin object
        }
    }

    @Override
    protected void onDisable() throws Exception {
        magicSpellsInstance = null;
    }

    // ─── Entity check ────────────────────────────────────────────────────────

    /**
     * Returns true if this entity carries a PDC key in the "magicspells" namespace.
     *
     * Always returns false while the integration is not enabled.
     */
    public boolean isSpellEffectEntity(Entity entity) {
        // A null entity, or a disabled integration, gives false without reading the data
        // container.
        if (entity == null || magicSpellsInstance == null) return false;

        try {
            // Check for MagicSpells' namespace "magicspells"
            for (NamespacedKey key : entity.getPersistentDataContainer().getKeys()) {
                // One key in this namespace is enough. Key names and values are not inspected, and
                // an empty container gives false.
                if ("magicspells".equals(key.getNamespace())) return true;
            }
        } catch (Throwable ignored) {
            // PDC API not available — safe fallback
        }
        return false;
    }

    public boolean isProtectSpellEffectEntities() { return protectSpellEffectEntities; }
}
