package dev.belrirex.performancex.modules.itemdespawn.rarity;

import dev.belrirex.performancex.modules.itemdespawn.ItemTypeKey;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;

/**
 * Loads rarity tiers + the item-to-tier assignment from config, and resolves an
 * {@link ItemTypeKey} to its {@link Rarity}. All config parsing happens in
 * {@link #load(ConfigurationSection)}; {@link #resolveByKey} only does map lookups.
 */
public final class RarityTable {

    private boolean enabled = false;
    private Rarity defaultRarity = null;

    /** "minecraft:diamond" -> tier. */
    private final LinkedHashMap<String, Rarity> exactMap = new LinkedHashMap<>();
    /** "minecraft" (from "minecraft:*") -> tier. */
    private final LinkedHashMap<String, Rarity> wildcardMap = new LinkedHashMap<>();

    /**
     * All state is reset before parsing, so a reload into a disabled or null config leaves no
     * stale mappings behind.
     */
    public void load(ConfigurationSection cfg) {
        exactMap.clear();
        wildcardMap.clear();
        defaultRarity = null;
        if (cfg == null) { enabled = false; return; }

        enabled = cfg.getBoolean("enabled", false);
        if (!enabled) return;

        // Tier ids are matched case-sensitively against the "items" values, while the item keys
        // themselves are lower-cased below.
        Map<String, Rarity> tiersById = new LinkedHashMap<>();
        ConfigurationSection tiers = cfg.getConfigurationSection("tiers");
        if (tiers != null) {
            for (String tierId : tiers.getKeys(false)) {
                ConfigurationSection tc = tiers.getConfigurationSection(tierId);
                if (tc == null) continue;
                tiersById.put(tierId, new Rarity(tierId, tc));
            }
        }

        ConfigurationSection items = cfg.getConfigurationSection("items");
        if (items != null) {
            for (String itemKey : items.getKeys(false)) {
                String tierId = items.getString(itemKey, "");
                Rarity rarity = tiersById.get(tierId);
                if (rarity == null) continue;                       // unknown tier — skip, never throw
                String k = itemKey.toLowerCase();
                if (k.endsWith(":*")) {
                    // This strips the trailing ":*". For example, "minecraft:*" is stored under
                    // "minecraft". When two keys collide after lower-casing, the one read last
                    // wins.
                    wildcardMap.put(k.substring(0, k.length() - 2), rarity);
                } else {
                    exactMap.put(k, rarity);
                }
            }
        }

        String defaultId = cfg.getString("default_tier", "");
        if (defaultId != null && !defaultId.isEmpty()) {
            // An unknown default id leaves defaultRarity null, the same as having no default at
            // all.
            defaultRarity = tiersById.get(defaultId);           // null if unknown id (means "no default")
        }
    }

    public boolean isEnabled() { return enabled; }

    /**
     * @return the resolved tier, or {@code null} if no tier applies.
     *         Precedence: exact key &gt; namespace wildcard &gt; default tier &gt; null.
     */
    public Rarity resolveByKey(ItemTypeKey key) {
        // Disabled or null input gives null, so callers must handle the case where no tier
        // applies.
        if (!enabled || key == null) return null;
        Rarity r = exactMap.get(key.toString());
        if (r != null) return r;
        r = wildcardMap.get(key.namespace);
        if (r != null) return r;
        return defaultRarity;   // may be null
    }
}
