/*
 * Recognises entities that belong to the AdvancedPortals plugin and exposes a protection radius
 * setting. onEnable reads both settings and then fails if the plugin is not loaded. isPortalEntity
 * checks the exclusion flag first, then two metadata keys, and last the entity's runtime class
 * name.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.util.List;

import org.bukkit.entity.Entity;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;

public final class AdvancedPortalsIntegration extends AbstractIntegration {

    public static final String ID = "advancedportals";
    private static final String META_KEY = "AdvancedPortals";

    private volatile boolean portalEntityExclusion = true;
    private volatile int portalEffectProtectionRadius = 8;

    public AdvancedPortalsIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "AdvancedPortals";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        this.portalEntityExclusion = getConfig().getBoolean("portal_entity_exclusion", true);
        ConfigValidator v = new ConfigValidator(plugin.getLogger(), "advancedportals");
        // The raw integer goes through ConfigValidator.positiveInt under the "advancedportals"
        // section, with 8 as its last argument, the same as the field's initial value.
        this.portalEffectProtectionRadius = v.positiveInt("portal_effect_protection_radius",
                getConfig().getInt("portal_effect_protection_radius", 8), 8);

        Plugin raw = plugin.getServer().getPluginManager().getPlugin("AdvancedPortals");
        if (raw == null) {
            // By the time this throws, both settings above are already stored.
            throw new IllegalStateException("AdvancedPortals plugin instance not found");
        }
        try {
            Class.forName("com.sekwah.advancedportals.bukkit.AdvancedPortalsPlugin");
        } catch (ClassNotFoundException ignored) {
            // Continue.
        }
    }

    @Override
    protected void onDisable() throws Exception {
        // No-op
    }

    // ---------------------------------------------------------------
    //  Public API
    // ---------------------------------------------------------------

    /**
     * Returns true if this entity looks like an AdvancedPortals internal entity.
     */
    public boolean isPortalEntity(Entity entity) {
        // With exclusion turned off, every entity is reported as non-portal, so callers treat
        // portal entities like any other.
        if (!portalEntityExclusion || entity == null) {
            return false;
        }

        // Metadata tagged with the AdvancedPortals key.
        if (entity.hasMetadata(META_KEY)) {
            // hasMetadata alone is not taken as proof; a key whose value list is empty falls
            // through to the next check.
            final List<MetadataValue> values = entity.getMetadata(META_KEY);
            if (!values.isEmpty()) {
                return true;
            }
        }

        // Lowercase variant of the metadata key.
        if (entity.hasMetadata("advancedportals")) {
            final List<MetadataValue> values = entity.getMetadata("advancedportals");
            if (!values.isEmpty()) {
                return true;
            }
        }

        // Fall back on entity class names that may belong to AdvancedPortals.
        final String cls = entity.getClass().getSimpleName();
        // For example, a class simple name "PortalTriggerStand" matches on "Portal" and "Trigger",
        // while "PortalBlock" or "ArmorStand" does not; String.contains is case-sensitive, so
        // "portaleffect" fails too.
        return cls.contains("Portal") && (cls.contains("Trigger") || cls.contains("Effect") || cls.contains("Stand"));
    }

    public boolean portalEntityExclusion() { return portalEntityExclusion; }
    public int portalEffectProtectionRadius() { return portalEffectProtectionRadius; }
}
