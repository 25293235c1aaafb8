/*
 * Reads five settings from this integration's config on enable, then, if a plugin named
 * "SafariNet" is loaded, builds two namespaced keys in that plugin's namespace. isCaptured checks
 * an entity's persistent data for the captured key, and isSafariNetEgg checks an item stack's meta
 * for either key. Both checks return false until onEnable has built a key, and again after
 * onDisable clears the keys. The volatile settings are written only in onEnable, and the getters
 * at the end hand them to callers.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.NamespacedKey;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;

/**
 * SafariNet support — detects captured entities and capture eggs.
 */
public final class SafariNetIntegration extends AbstractIntegration {

    public static final String ID = "safarinet";

    /**
     * Null until onEnable finds SafariNet and builds it; while null, isCaptured returns false and
     * the stack check skips its STRING test.
     */
    private NamespacedKey capturedMarker;
    /**
     * Key "egg" in SafariNet's namespace; while null, the stack check skips its BYTE test.
     */
    private NamespacedKey eggMarker;

    /**
     * Defaults equal the config defaults, so the getters report the same values before the first
     * enable as after an enable with an empty config.
     */
    private volatile boolean skipInMobClear                 = true;
    private volatile boolean skipInEntityLimiter            = true;
    private volatile boolean protectEggsFromClear           = true;
    private volatile boolean protectEggsFromDespawn         = true;
    /**
     * No range check is applied, so zero or negative values from the config pass through
     * unchanged.
     */
    private volatile int     extendedDespawnSeconds         = 300;

    public SafariNetIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "SafariNet"; }
    @Override public String id()         { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // Settings are read before the presence check, so they update even when SafariNet is
        // absent.
        this.skipInMobClear                = getConfig().getBoolean("skip_in_mob_clear", true);
        this.skipInEntityLimiter           = getConfig().getBoolean("skip_in_entity_limiter", true);
        this.protectEggsFromClear          = getConfig().getBoolean("protect_eggs_from_item_clear", true);
        this.protectEggsFromDespawn        = getConfig().getBoolean("protect_eggs_from_despawn", true);
        this.extendedDespawnSeconds        = getConfig().getInt("extended_despawn_seconds", 300);

        final Plugin sn = plugin.getServer().getPluginManager().getPlugin("SafariNet");
        // Unlike the sibling integrations, a missing SafariNet does not throw: enable completes,
        // but the keys stay as they were (null on first enable).
        if (sn == null) return;

        // The name of the captured key comes from config, defaulting to "captured"; the egg key
        // name is fixed.
        final String keyName = getConfig().getString("marker_key", "captured");

        // Any Throwable, for example one Bukkit raises for a key name with invalid characters,
        // leaves that key null instead of aborting enable.
        try { capturedMarker = new NamespacedKey(sn, keyName); } catch (final Throwable ignored) { capturedMarker = null; }
        try { eggMarker      = new NamespacedKey(sn, "egg");    } catch (final Throwable ignored) { eggMarker      = null; }
    }

    @Override protected void onDisable() throws Exception { capturedMarker = null; eggMarker = null; }

    /** Returns true if the entity carries the SafariNet captured marker. */
    public boolean isCaptured(final Entity entity) {
        if (entity == null || capturedMarker == null) return false;
        try {
            // The marker counts whether it was stored as BYTE or as INTEGER; any other stored type
            // yields false.
            return entity.getPersistentDataContainer().has(capturedMarker, PersistentDataType.BYTE)
                    || entity.getPersistentDataContainer().has(capturedMarker, PersistentDataType.INTEGER);
        } catch (final NoSuchMethodError nsme) {
            // NoSuchMethodError is an Error, not an Exception; both branches return false.
            return false;
        } catch (final Throwable t) {
            return false;
        }
    }

    /** Returns true if the Item entity carries a SafariNet egg marker. */
    public boolean isSafariNetEgg(final Item item) {
        if (item == null) return false;
        // Delegates to the ItemStack overload, so both egg checks follow the same rules.
        return isSafariNetEgg(item.getItemStack());
    }

    /** Returns true if the ItemStack carries a SafariNet egg marker. */
    public boolean isSafariNetEgg(final ItemStack stack) {
        // Checking hasItemMeta first skips stacks that carry no meta before getItemMeta is called.
        if (stack == null || stack.getType().isAir()) return false;
        if (!stack.hasItemMeta()) return false;
        try {
            // A stack matches if it holds the egg key as BYTE or the captured key as STRING. A
            // captured key stored as BYTE matches on an entity but not on a stack.
            if (eggMarker != null && stack.getItemMeta().getPersistentDataContainer().has(eggMarker, PersistentDataType.BYTE)) return true;
            if (capturedMarker != null && stack.getItemMeta().getPersistentDataContainer().has(capturedMarker, PersistentDataType.STRING)) return true;
        } catch (final Throwable ignored) {}
        return false;
    }

    public boolean skipInMobClear()         { return skipInMobClear; }
    public boolean skipInEntityLimiter()    { return skipInEntityLimiter; }
    public boolean protectEggsFromClear()   { return protectEggsFromClear; }
    public boolean protectEggsFromDespawn() { return protectEggsFromDespawn; }
    public int     extendedDespawnSeconds() { return extendedDespawnSeconds; }
}
