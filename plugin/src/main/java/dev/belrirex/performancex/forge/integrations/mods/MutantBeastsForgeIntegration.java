package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

import net.minecraft.world.entity.Entity;

/**
 * Forge integration with Mutant Beasts.
 *
 * <p>Integration gated by:</p>
 * <pre>
 * integrations:
 *   mutantbeasts:
 *     mutant_entity_always_protected: true
 *     mutant_protection_radius:       32
 * </pre>
 */
public final class MutantBeastsForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "mutantbeasts";

    private final ForgeConfig config;

    private boolean mutantEntityAlwaysProtected = true;

    /** Radius in blocks for Mutant Beasts entity protection. */
    private int mutantProtectionRadius = 32;

    public MutantBeastsForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() { return ID; }

    @Override
    public String modId() { return ID; }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig cfg = integrationConfig();

        // Both settings are read before the class lookup, so they are updated even when the mod's
        // main class is missing.
        this.mutantEntityAlwaysProtected = cfg != null
            ? cfg.getBoolean("mutant_entity_always_protected", true)
            : config.getBoolean(
                "integrations.mutantbeasts.mutant_entity_always_protected", true);

        // The value is stored as read, with no range check, and defaults to 32 when the key is
        // absent. Zero and negative values are kept unchanged.
        this.mutantProtectionRadius = cfg != null
            ? cfg.getInt("mutant_protection_radius", 32)
            : config.getInt(
                "integrations.mutantbeasts.mutant_protection_radius", 32);

        // Verify Mutant Beasts main class exists
        Class.forName("chumbanotz.mutantbeasts.MutantBeasts");
    }

    @Override
    public void disable() {
        super.disable();
    }

    /**
     * Whether mutant entities are always protected.
     * Default: {@code true}.
     */
    public boolean mutantEntityAlwaysProtected() { return mutantEntityAlwaysProtected; }
    public int getMutantProtectionRadius() { return mutantProtectionRadius; }

    /**
     * Returns {@code true} if the given entity is a Mutant Beasts entity
     * identified by its Java package name.
     */
    public boolean isMutantBeast(Entity entity) {
        if (entity == null) return false;
        try {
            // Matches any package whose name contains mutantbeasts anywhere, subpackages included.
            // Unlike the furniture check, this test ignores mutantEntityAlwaysProtected.
            return entity.getClass().getPackageName().contains("mutantbeasts");
        } catch (Throwable ignored) {
            return false;
        }
    }
}
