package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

import net.minecraft.world.entity.Entity;

/**
 * Electroblob's Wizardry integration.
 *
 * <p>Recognises spell entities and summoned creatures and exposes the related config
 * settings (spell entity exclusion, per-player spell entity limit, summoned creature
 * protection).</p>
 *
 * <p>All class references are resolved by name at {@link #tryEnable()} time via
 * {@code Class.forName} so no compile-time dependency on the Wizardry jar is needed.</p>
 */
public final class ElectroblobsWizardryForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "wizardry";

    private final ForgeConfig config;

    /**
     * These are set only by tryEnable(). Before that they hold Java defaults: false, 0 and false.
     */
    private boolean excludeSpellEntities;
    private int maxSpellEntitiesPerPlayer;
    private boolean protectSummonedCreatures;

    /** Resolved by name to avoid compile-time dependency on the Wizardry jar. */
    private Class<?> spellEntityClass;
    private Class<?> summonedCreatureClass;

    public ElectroblobsWizardryForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "wizardry";
    }

    @Override
    public void tryEnable() throws Throwable {
        // Read settings from config
        ForgeConfig ic = integrationConfig();
        // Without a per-integration section, the built-in defaults apply (true, 25, true). Flat
        // integrations.wizardry.* keys are not read here.
        excludeSpellEntities = ic != null ? ic.getBoolean("exclude_spell_entities", true) : true;
        maxSpellEntitiesPerPlayer = ic != null ? ic.getInt("max_spell_entities_per_player", 25) : 25;
        protectSummonedCreatures = ic != null ? ic.getBoolean("protect_summoned_creatures", true) : true;

        // Resolve spell entity class: first known class name that loads wins
        for (String cn : new String[] {
                "electroblob.wizardry.spell.SpellProjectile",
                "electroblob.wizardry.entity.EntityMagicProjectile"
        }) {
            // Only ClassNotFoundException is caught. If neither name loads, tryEnable still
            // succeeds and the field keeps its earlier value, which is null after construction or
            // disable.
            try {
                spellEntityClass = Class.forName(cn);
                break;
            } catch (ClassNotFoundException ignored) {
            }
        }

        // Resolve summoned creature classes
        for (String cn : new String[] { "electroblob.wizardry.entity.living.EntitySummonedCreature" }) {
            // Same pattern with a single candidate. If it is absent, isSummonedCreature() returns
            // false for every entity.
            try {
                summonedCreatureClass = Class.forName(cn);
                break;
            } catch (ClassNotFoundException ignored) {
            }
        }
    }

    @Override
    public void disable() {
        super.disable();
        // Clear cached class references on disable
        spellEntityClass = null;
        summonedCreatureClass = null;
    }

    // -----------------------------------------------------------------------
    // Public API
    // -----------------------------------------------------------------------

    /**
     * Returns {@code true} if the given entity is a Wizardry spell entity.
     */
    public boolean isSpellEntity(Entity entity) {
        // isInstance also matches subclasses, so any entity extending the resolved class counts. A
        // null entity or an unresolved class gives false.
        return entity != null && spellEntityClass != null && spellEntityClass.isInstance(entity);
    }

    /**
     * Returns {@code true} if the given entity is a Wizardry summoned creature.
     */
    public boolean isSummonedCreature(Entity entity) {
        return entity != null && summonedCreatureClass != null && summonedCreatureClass.isInstance(entity);
    }

    /** Whether spell entities should be excluded from culling. */
    public boolean excludeSpellEntities() {
        return excludeSpellEntities;
    }

    /** Configured maximum number of spell entities per player. */
    public int maxSpellEntitiesPerPlayer() {
        return maxSpellEntitiesPerPlayer;
    }

    /** Whether summoned creatures should be protected. */
    public boolean protectSummonedCreatures() {
        return protectSummonedCreatures;
    }
}
