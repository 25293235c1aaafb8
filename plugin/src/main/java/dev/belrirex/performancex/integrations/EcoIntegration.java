/*
 * Integration for the Eco suite. It reads clear and despawn settings, succeeds on enable if any
 * one of three Eco plugin classes can be loaded, and then builds three persistent-data keys used
 * to classify mobs, bosses and items. Each classifier reads its key from the container of the
 * entity or the item meta and tests only for a STRING value. It returns false or null on a null
 * argument, an unset key or any thrown error. shouldSkipMob combines the mob and boss checks with
 * the boss_only_skip setting, and the remaining methods expose configuration values.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.NamespacedKey;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public final class EcoIntegration extends AbstractIntegration {

    public static final String ID = "eco";

    // PersistentDataContainer keys namespaced by Eco plugin ids
    private NamespacedKey ecoMobsKey;
    private NamespacedKey ecoBossesKey;
    private NamespacedKey ecoItemsKey;

    /**
     * These field defaults match the config defaults, so they hold until onEnable overwrites them.
     */
    private volatile boolean skipEcoMobsInMobClear = true;
    private volatile boolean skipEcoBossesInMobClear = true;
    private volatile boolean skipEcoItemsInItemClear = true;
    private volatile boolean bossOnlySkip = false;
    private volatile boolean protectFromItemDespawn = true;
    private volatile int extendedDespawnSeconds = 60;

    public EcoIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "eco";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        skipEcoMobsInMobClear = getConfig().getBoolean("skip_eco_mobs_in_mob_clear", true);
        skipEcoBossesInMobClear = getConfig().getBoolean("skip_eco_bosses_in_mob_clear", true);
        skipEcoItemsInItemClear = getConfig().getBoolean("skip_eco_items_in_item_clear", true);
        bossOnlySkip = getConfig().getBoolean("boss_only_skip", false);
        protectFromItemDespawn = getConfig().getBoolean("protect_from_item_despawn", true);
        extendedDespawnSeconds = getConfig().getInt("extended_despawn_seconds", 60);

        // Require at least one Eco related plugin class to be present
        boolean found = false;
        // Each probe is independent and one match is enough; for example, finding only the base
        // eco class passes even when neither the items plugin nor the bosses plugin is present.
        try { Class.forName("com.willfp.eco.core.EcoPlugin"); found = true; } catch (ClassNotFoundException ignored) {}
        try { Class.forName("com.willfp.ecoitems.EcoItemsPlugin"); found = true; } catch (ClassNotFoundException ignored) {}
        try { Class.forName("com.willfp.ecobosses.EcoBossesPlugin"); found = true; } catch (ClassNotFoundException ignored) {}
        // This is thrown before the keys are built, so after a failed enable the keys are left
        // unset and every classifier returns false or null.
        if (!found) throw new ClassNotFoundException("No Eco suite plugin found");

        // The keys are created only after the presence check and are cleared again in onDisable,
        // which is why each classifier tests its key for null.
        ecoMobsKey = new NamespacedKey("ecomobs", "mob");
        ecoBossesKey = new NamespacedKey("ecobosses", "boss");
        ecoItemsKey = new NamespacedKey("ecoitems", "item");
    }

    @Override
    protected void onDisable() throws Exception {
        ecoMobsKey = null;
        ecoBossesKey = null;
        ecoItemsKey = null;
    }

    public boolean isEcoMob(Entity entity) {
        if (entity == null) return false;

        try {
            PersistentDataContainer pdc = entity.getPersistentDataContainer();

            // An entity tagged with only the boss key still counts here, so isEcoMob is true for
            // both plain mobs and bosses.
            if (ecoMobsKey != null && pdc.has(ecoMobsKey, PersistentDataType.STRING)) return true;

            // Boss-tagged entities count as Eco mobs too
            if (ecoBossesKey != null && pdc.has(ecoBossesKey, PersistentDataType.STRING)) return true;

        } catch (Throwable ignored) {
        }
        return false;
    }

    public boolean isEcoBoss(Entity entity) {
        if (entity == null || ecoBossesKey == null) return false;
        try {
            return entity.getPersistentDataContainer().has(ecoBossesKey, PersistentDataType.STRING);
        } catch (Throwable ignored) {
            return false;
        }
    }

    public boolean isEcoItem(ItemStack stack) {
        if (stack == null || ecoItemsKey == null) return false;
        try {
            ItemMeta meta = stack.getItemMeta();
            if (meta == null) return false;
            return meta.getPersistentDataContainer().has(ecoItemsKey, PersistentDataType.STRING);
        } catch (Throwable ignored) {
            return false;
        }
    }

    public boolean isEcoItem(Item item) {
        if (item == null) return false;
        // Delegates to the ItemStack overload, which also handles a null stack.
        return isEcoItem(item.getItemStack());
    }

    /**
     * Returns the Eco mob id/key if available.
     */
    public String getEcoMobId(Entity entity) {
        if (entity == null || ecoMobsKey == null) return null;
        try {
            PersistentDataContainer pdc = entity.getPersistentDataContainer();
            String id = pdc.get(ecoMobsKey, PersistentDataType.STRING);
            // The mob key takes precedence, so for an entity tagged with both keys this returns
            // the mob value. If the mob key is unset, the method has already returned null without
            // trying the boss key.
            if (id != null) return id;
            if (ecoBossesKey == null) return null;
            return pdc.get(ecoBossesKey, PersistentDataType.STRING);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Returns true for Eco mobs; with boss-only skip enabled, only for Eco bosses.
     */
    public boolean shouldSkipMob(Entity entity) {
        // Worked cases: a plain Eco mob gives true when boss_only_skip is false and false when it
        // is true; an Eco boss gives true either way; an untagged entity gives false.
        if (!isEcoMob(entity)) return false;
        if (bossOnlySkip) {
            // only skip bosses
            return isEcoBoss(entity);
        }
        return true;
    }

    public boolean skipEcoMobsInMobClear() {
        return skipEcoMobsInMobClear;
    }

    public boolean skipEcoBossesInMobClear() {
        return skipEcoBossesInMobClear;
    }

    public boolean skipEcoItemsInItemClear() {
        return skipEcoItemsInItemClear;
    }

    public boolean bossOnlySkip() {
        return bossOnlySkip;
    }

    public boolean protectFromItemDespawn() {
        return protectFromItemDespawn;
    }

    public int extendedDespawnSeconds() {
        return extendedDespawnSeconds;
    }
}
