/*
 * Tells other code whether an entity belongs to HMCCosmetics and whether such entities should be
 * spared from culling and the entity limiter. onEnable reads both flags from config, each
 * defaulting to true, and then requires the HMCCosmetics main class to be loadable.
 * isCosmeticEntity does not use the flags and does not depend on a successful enable.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.NamespacedKey;
import org.bukkit.entity.Entity;

/**
 * Integration with HMCCosmetics — identifies cosmetic entities so they can be
 * protected from culling/limiting.
 */
public final class HMCCosmeticsIntegration extends AbstractIntegration {

    public static final String ID = "hmccosmetics";

    private boolean protectFromCulling;
    private boolean protectFromEntityLimiter;

    public HMCCosmeticsIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() { return "HMCCosmetics"; }

    @Override
    public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // The flags are stored before the class check, so they keep their config values even when
        // that check throws ClassNotFoundException out of onEnable.
        this.protectFromCulling       = getConfig().getBoolean("protect_from_culling", true);
        this.protectFromEntityLimiter = getConfig().getBoolean("protect_from_entity_limiter", true);

        // Cosmetic entities are recognised by persistent-data keys in the
        // `hmccosmetics` namespace.
        Class.forName("com.hibiscusmc.hmccosmetics.HMCCosmeticsPlugin"); // existence check
        debug("HMCCosmetics detected via class check");
    }

    @Override
    protected void onDisable() throws Exception { /* no-op */ }

    /** Returns {@code true} when the given entity is flagged cosmetic. */
    public boolean isCosmeticEntity(final Entity entity) {
        if (entity == null) return false;
        try {
            org.bukkit.persistence.PersistentDataContainer pdc =
                entity.getPersistentDataContainer();
            // Returns on the first key in that namespace, and an empty container yields false. Any
            // Throwable from reading the entity's data is also turned into false rather than
            // propagated.
            for (NamespacedKey key : pdc.getKeys()) {
                if ("hmccosmetics".equals(key.getNamespace())) return true;
            }
            return false;
        } catch (final Throwable t) {
            return false;
        }
    }

    public boolean protectFromCulling()       { return protectFromCulling; }
    public boolean protectFromEntityLimiter() { return protectFromEntityLimiter; }
}
