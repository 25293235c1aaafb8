package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;

import org.bukkit.entity.Entity;
import org.bukkit.plugin.Plugin;

/**
 * Integration for Denizen, a scripting plugin.
 *
 * <p>Lets other modules recognise Denizen-managed entities (by class package,
 * Denizen metadata, or Citizens NPC registration).
 *
 * <p><b>Config options:</b>
 * <ul>
 *   <li>{@code npc_entity_always_protected} (boolean) — treat Citizens NPC entities
 *       as Denizen entities (default: {@code true})</li>
 *   <li>{@code npc_protection_radius} (int, blocks) — NPC protection radius
 *       (default: 3)</li>
 *   <li>{@code script_entity_protection} (boolean) — treat entities carrying
 *       Denizen metadata as Denizen entities (default: {@code true})</li>
 * </ul>
 *
 * @see AbstractIntegration
 */
public final class DenizenIntegration extends AbstractIntegration {

    /** Lowercase identifier used as the key in {@code integrations/configs/denizen.yml}. */
    public static final String ID = "denizen";

    /** Denizen plugin instance. */
    private Object denizenPlugin;

    /** Citizens NPCRegistry (Citizens is a soft-dep). */
    private Object citizensNpcRegistry;

    /** Citizens isNPC method. */
    private Method citizensIsNPC;

    /** {@code true} when NPC entities should be protected. */
    private boolean npcEntityAlwaysProtected = true;

    /** Radius in blocks to check for nearby players. */
    private int npcProtectionRadius = 3;

    /** {@code true} when script entities should be protected. */
    private boolean scriptEntityProtection = true;

    /** Denizen's package prefix used to identify Denizen-managed entities. */
    private static final String DENIZEN_PACKAGE = "com.denizenscript.denizen";

    /** Metadata keys set by Denizen on entities it manages. */
    private static final String DENIZEN_META_KEY_1 = "denizen_npc";
    private static final String DENIZEN_META_KEY_2 = "denizen_entity";

    public DenizenIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "Denizen";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        final ConfigValidator validator = new ConfigValidator(plugin.getLogger(), ID);
        this.npcEntityAlwaysProtected = getConfig().getBoolean("npc_entity_always_protected", true);
        // Both the getInt default and the positiveInt fallback are 3, so a missing key yields 3
        // either way.
        this.npcProtectionRadius = validator.positiveInt("npc_protection_radius",
                getConfig().getInt("npc_protection_radius", 3), 3);
        this.scriptEntityProtection = getConfig().getBoolean("script_entity_protection", true);

        // Verify Denizen is installed and cache the plugin
        final Plugin dzPlugin =
                plugin.getServer().getPluginManager().getPlugin("Denizen");
        // Denizen is required: a missing plugin aborts enable before anything is cached, leaving
        // isDenizenEntity returning false.
        if (dzPlugin == null) {
            throw new Exception("Denizen plugin not found");
        }
        this.denizenPlugin = dzPlugin;

        // Probe the main Denizen class; absence is tolerated
        try {
            // Only a probe: the result is discarded and a missing class does not stop the enable.
            Class.forName(DENIZEN_PACKAGE + ".Denizen");
        } catch (final ClassNotFoundException ignored) {
            // acceptable
        }

        // Citizens NPC registry, if Citizens is installed
        final Plugin citizensPlugin =
                plugin.getServer().getPluginManager().getPlugin("Citizens");
        // Citizens is looked up once here; if it is absent now, the NPC signal stays off until the
        // next enable.
        if (citizensPlugin != null) {
            try {
                final Class<?> apiCls = Class.forName("net.citizensnpcs.api.CitizensAPI");
                // getNPCRegistry is static, hence the null target; isNPC is then resolved on the
                // runtime class of the returned registry.
                this.citizensNpcRegistry =
                        apiCls.getMethod("getNPCRegistry").invoke(null);
                this.citizensIsNPC =
                        this.citizensNpcRegistry.getClass()
                                .getMethod("isNPC", Entity.class);
            } catch (final Throwable ignored) {
                // Any failure resets both fields together, so isDenizenEntity never sees a
                // registry without its method.
                this.citizensNpcRegistry = null;
                this.citizensIsNPC = null;
            }
        }
    }

    @Override
    protected void onDisable() throws Exception {
        // Clearing denizenPlugin makes isDenizenEntity return false for every entity after
        // disable.
        this.denizenPlugin = null;
        this.citizensNpcRegistry = null;
        this.citizensIsNPC = null;
    }

    // -------------------------------------------------------------------------
    // API exposed to other modules
    // -------------------------------------------------------------------------

    /**
     * Returns {@code true} if {@code entity} is managed by Denizen (script-driven NPC or entity).
     *
     * <p>Checks three signals in order:
     * <ol>
     *   <li>The entity class belongs to the Denizen package</li>
     *   <li>The entity carries a Denizen metadata key</li>
     *   <li>The entity is registered as a Citizens NPC</li>
     * </ol>
     *
     * @param entity the entity to check
     * @return {@code true} if Denizen manages it
     */
    public boolean isDenizenEntity(final Entity entity) {
        // Null entity or disabled integration gives false. The package check below applies
        // whatever the config flags say.
        if (entity == null || this.denizenPlugin == null) return false;

        // Signal 1: class package check
        if (entity.getClass().getName().startsWith(DENIZEN_PACKAGE)) return true;

        // Signal 2: metadata
        if (this.scriptEntityProtection) {
            // Runs only with script_entity_protection on; either key is enough.
            if (entity.hasMetadata(DENIZEN_META_KEY_1) || entity.hasMetadata(DENIZEN_META_KEY_2)) {
                return true;
            }
        }

        // Signal 3: Citizens NPC registry
        if (this.npcEntityAlwaysProtected && this.citizensNpcRegistry != null && this.citizensIsNPC != null) {
            try {
                // Reached only with npc_entity_always_protected on and both Citizens fields set; a
                // failure or non-Boolean result counts as not managed.
                final Object result = this.citizensIsNPC.invoke(this.citizensNpcRegistry, entity);
                return result instanceof Boolean && (Boolean) result;
            } catch (final Throwable ignored) {
                return false;
            }
        }

        return false;
    }

    /**
     * Returns {@code true} if Denizen NPC entities should be protected from removal.
     *
     * @return {@code true} when NPC protection is enabled
     */
    public boolean npcEntityAlwaysProtected() {
        return this.npcEntityAlwaysProtected;
    }

    /**
     * Returns the configured NPC proximity protection radius in blocks.
     *
     * @return radius in blocks
     */
    public int npcProtectionRadius() {
        // The radius is only stored and returned; isDenizenEntity does not use it.
        return this.npcProtectionRadius;
    }

    /**
     * Returns {@code true} if Denizen script entities should be protected.
     *
     * @return {@code true} when script entity protection is enabled
     */
    public boolean scriptEntityProtection() {
        return this.scriptEntityProtection;
    }
}
