/*
 * Confirms that a plugin named CustomFishing is loaded, and offers checks that other code can use
 * to leave fishing entities and items alone. The three flag getters read the config on every call
 * instead of caching a value. The two test methods classify entities and dropped items from Bukkit
 * data alone.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.plugin.Plugin;

public final class CustomFishingIntegration extends AbstractIntegration {

    public static final String ID = "customfishing";

    public CustomFishingIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "CustomFishing"; }
    @Override public String id()   { return ID; }

    @Override
    protected void onEnable() throws Exception {
        Plugin p = plugin.getServer().getPluginManager().getPlugin("CustomFishing");
        if (p == null) throw new Exception("CustomFishing not found");
    }

    @Override protected void onDisable() throws Exception {}

    // ── Exposed through config keys ───────────────────────────────────────────
    public boolean skipEntitiesInEntityCulling() {
        // Each getter rereads the config, so a changed value takes effect at the next call. All
        // three default to true when the key is absent.
        return getConfig().getBoolean("skip_entities_in_entity_culling", true);
    }

    public boolean skipEntitiesInMobClear() {
        return getConfig().getBoolean("skip_entities_in_mob_clear", true);
    }

    public boolean protectFromItemClear() {
        return getConfig().getBoolean("protect_from_item_clear", true);
    }

    // Fish-type entities or entities carrying a "cf_" scoreboard tag
    public boolean isFishingEntity(Entity e) {
        // A type name such as PUFFERFISH or TROPICAL_FISH matches by itself. COD does not, so a
        // cod counts only if one of its scoreboard tags starts with cf_, for example cf_catch.
        return e.getType().name().contains("FISH")
            || (e.getScoreboardTags() != null
                && e.getScoreboardTags().stream().anyMatch(t -> t.startsWith("cf_")));
    }

    public boolean isCustomFishItem(Item item) {
        // A null item or stack gives false. A stack counts when its meta carries custom model
        // data, whatever set that data.
        if (item == null || item.getItemStack() == null) return false;
        // CF items have custom model data
        return item.getItemStack().hasItemMeta()
            && item.getItemStack().getItemMeta() != null
            && item.getItemStack().getItemMeta().hasCustomModelData();
    }
}
