package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Item;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;

/**
 * Integration with HeadsPlus.
 *
 * Recognises HeadsPlus head drops so they can be exempted from the entity
 * limiter and culling.
 *
 * Methods:
 *   isHeadDropItem(Item)    — true if the item is a HeadsPlus drop
 *   protectHeadEntities()   — whether PX should shield HeadsPlus entities
 *   headItemProtectionMs()  — how long to protect newly-dropped heads
 */
public final class HeadsPlusIntegration extends AbstractIntegration {

    public static final String ID = "headsplus";

    private Object headsPlusInstance;

    private volatile boolean protectHeadEntities = true;
    private volatile long    headItemProtectionMs = 5000L;

    public HeadsPlusIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() { return "HeadsPlus"; }

    @Override
    public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        final ConfigValidator v = new ConfigValidator(plugin.getLogger(), "headsplus");
        this.protectHeadEntities   = getConfig().getBoolean("protect_head_entities", true);
        // The configured value goes through ConfigValidator.positiveLong with 5000 ms (five
        // seconds) as the fallback.
        this.headItemProtectionMs  = v.positiveLong("head_item_protection_ms",
                getConfig().getLong("head_item_protection_ms", 5000L), 5000L);

        final Plugin hpPlugin = plugin.getServer()
                .getPluginManager().getPlugin("HeadsPlus");
        if (hpPlugin == null) throw new Exception("HeadsPlus plugin not found");

        // getInstance is tried first; any failure, including a missing class, falls back to the
        // Bukkit plugin object, so the field is non-null after a successful enable.
        try {
            this.headsPlusInstance = Class.forName("com.arcanearts.headsplus.HeadsPlus")
                    .getMethod("getInstance").invoke(null);
        } catch (final Throwable ignored) {
            this.headsPlusInstance = hpPlugin;
        }
    }

    @Override
    protected void onDisable() throws Exception { this.headsPlusInstance = null; }

    /**
     * Returns {@code true} if the given dropped item is a HeadsPlus head drop
     * and should be exempted from item despawn/entity limiter.
     */
    public boolean isHeadDropItem(final Item item) {
        // headsPlusInstance serves only as a gate here: it is null before enable and after
        // disable, which returns false.
        if (item == null || headsPlusInstance == null) return false;
        // If neither marker is found, or reading them throws, any player head item still counts as
        // a head drop.
        try {
            // Tagged via the entity's PersistentDataContainer or metadata.
            final NamespacedKey key =
                    new NamespacedKey("headsplus", "head");
            // The key headsplus:head must hold a BYTE value; alternatively the "headsplus_head"
            // metadata alone suffices.
            if (item.getPersistentDataContainer().has(key,
                    PersistentDataType.BYTE)
                    || item.hasMetadata("headsplus_head")) {
                return true;
            }
        } catch (final Throwable ignored) {
        }
        // Otherwise any player head counts.
        return item.getItemStack().getType() == Material.PLAYER_HEAD
                || item.getItemStack().getType() == Material.PLAYER_WALL_HEAD;
    }

    public boolean protectHeadEntities()  { return protectHeadEntities; }
    public long    headItemProtectionMs() { return headItemProtectionMs; }
}
