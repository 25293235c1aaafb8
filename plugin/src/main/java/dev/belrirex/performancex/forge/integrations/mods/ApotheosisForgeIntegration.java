package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

import net.minecraft.world.entity.Entity;

/**
 * Apotheosis — modifier-entity protection.
 * isModifierMob identifies Apotheosis entities; skipInMobClear gates skipping them in mob_clear.
 */
public final class ApotheosisForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "apotheosis";

    private final ForgeConfig config;
    private boolean protectEnchantingEntities = true;
    private boolean protectModifierMobs = true;
    // Gates the modifier entity skip path in mob_clear
    private boolean skipInMobClear = true;

    public ApotheosisForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override public String id()     { return ID; }
    @Override public String modId()  { return "apotheosis"; }

    /**
     * Flags are read before the class probe, so they are updated even if the probe throws.
     * Per-integration config wins. Otherwise the global "integrations.apotheosis." keys are read,
     * each defaulting to true.
     */
    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig icfg = integrationConfig();
        protectEnchantingEntities = icfg != null ? icfg.getBoolean("protect_enchanting_entities", true) : config.getBoolean("integrations.apotheosis.protect_enchanting_entities", true);
        protectModifierMobs      = icfg != null ? icfg.getBoolean("protect_modifier_mobs",       true) : config.getBoolean("integrations.apotheosis.protect_modifier_mobs",       true);
        skipInMobClear           = icfg != null ? icfg.getBoolean("skip_in_mob_clear",           true) : config.getBoolean("integrations.apotheosis.skip_in_mob_clear",           true);
        // Verify Apotheosis is present (class might be under different package names)
        try {
            // If this name fails to load, the second name is tried. A ClassNotFoundException from
            // that one propagates and fails tryEnable.
            Class.forName("dev.shadowsoffire.apotheosis.Apotheosis");
        } catch (ClassNotFoundException e) {
            // Alternative package name
            Class.forName("shadows.apotheosis.Apotheosis");
        }
    }

    @Override public void disable() { super.disable(); }

    // --- Public API ---

    /**
     * Returns true if Apotheosis modifier entities should be skipped in mob_clear.
     */
    public boolean skipInMobClear() {
        return skipInMobClear;
    }

    /**
     * Returns true if this entity is an Apotheosis modifier mob that should not be removed.
     */
    public boolean isModifierMob(Entity entity) {
        // False only when both flags are off; either flag alone enables the same package check.
        if (!protectEnchantingEntities && !protectModifierMobs) return false;
        if (entity == null) return false;

        try {
            // Matched by the entity class's package name
            String className = entity.getClass().getPackageName();
            // Substring match, so any package containing "apotheosis" counts. Reflection failures
            // count as not protected.
            return className.contains("apotheosis");
        } catch (Throwable t) {
            return false;
        }
    }
}
