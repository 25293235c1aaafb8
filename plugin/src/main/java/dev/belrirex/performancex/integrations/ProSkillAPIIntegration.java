package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.NamespacedKey;
import org.bukkit.entity.Entity;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/**
 * Integrates with ProSkillAPI (and the SkillAPI / Fabled lineage).
 *
 * <p>A summoned entity is detected by any of:
 *
 * <ul>
 *   <li>scoreboard tag {@code skillapi-summoned},</li>
 *   <li>the PDC key {@code proskillapi:summoned},</li>
 *   <li>PDC keys with namespace {@code proskillapi}, {@code skillapi} or {@code fabled}.</li>
 * </ul>
 */
public class ProSkillAPIIntegration extends AbstractIntegration {

    public static final String ID = "proskillapi";

    /**
     * These defaults hold until onEnable reads the config. They are volatile so that values
     * written there are seen by readers on other threads.
     */
    private volatile boolean protectSummonedEntities = true;
    private volatile boolean skipInMobClear = true;

    private volatile boolean apiPresent = false;

    private volatile NamespacedKey pdcKey = null;

    public ProSkillAPIIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String pluginName() {
        return "ProSkillAPI";
    }

    @Override
    protected void onEnable() throws Exception {
        this.protectSummonedEntities = getConfig()
                .getBoolean("protect_summoned_entities", true);
        this.skipInMobClear = getConfig()
                .getBoolean("skip_in_mob_clear", true);

        // Probe for either main class via Class.forName — zero compile-time coupling.
        boolean found = false;
        // The result only feeds isApiPresent. Summon detection never depends on it, so enabling
        // succeeds without either class.
        try {
            Class.forName("com.sucy.skill.SkillAPI");
            found = true;
        } catch (final ClassNotFoundException ignored) {
            try {
                Class.forName("studio.magemonkey.fabled.Fabled");
                found = true;
            } catch (final ClassNotFoundException ignored2) {
                // Neither API present; tag and PDC detection still work.
            }
        }
        this.apiPresent = found;

        // If the key cannot be built, the direct lookup is skipped, and the namespace scan still
        // matches proskillapi keys.
        try {
            this.pdcKey = new NamespacedKey("proskillapi", "summoned");
        } catch (final Throwable t) {
            this.pdcKey = null;
        }
    }

    @Override
    protected void onDisable() throws Exception {
        this.apiPresent = false;
        this.pdcKey = null;
    }

    /**
     * True when the entity carries a SkillAPI-style summon tag or PDC key
     * and summoned-entity protection is enabled.
     */
    public boolean isSummonedEntity(final Entity e) {
        try {
            // Checked first, so turning protection off skips every tag and PDC read.
            if (!this.protectSummonedEntities) return false;

            // Tag check: fast path — no PDC parse, no casting.
            if (e.getScoreboardTags().contains("skillapi-summoned")) return true;

            // PDC: check the known key first, then scan all keys for a ProSkillAPI-like namespace.
            final PersistentDataContainer pdc = e.getPersistentDataContainer();
            // Matches only a BYTE value under this key. A value of another type under the same key
            // is still caught by the namespace scan.
            if (this.pdcKey != null && pdc.has(this.pdcKey, PersistentDataType.BYTE)) {
                return true;
            }
            for (final NamespacedKey key : pdc.getKeys()) {
                final String namespace = key.getNamespace();
                if (namespace.equals("proskillapi")
                        || namespace.equals("skillapi")
                        || namespace.equals("fabled")) {
                    return true;
                }
            }
            return false;
        } catch (final Throwable t) {
            return false;
        }
    }

    /** True when summoned ProSkillAPI pets are exempted from mob clear. */
    public boolean isSkipInMobClear() {
        try {
            return skipInMobClear;
        } catch (final Throwable ignored) {
            return true;
        }
    }

    /** True when the SkillAPI or Fabled main class was found. */
    public boolean isApiPresent() {
        try {
            return apiPresent;
        } catch (final Throwable ignored) {
            return false;
        }
    }
}
