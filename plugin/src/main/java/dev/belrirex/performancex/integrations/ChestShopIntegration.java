package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.entity.Entity;

/**
 * ChestShop integration.
 *
 * Reads config:
 *  - {@code skip_in_entity_limiter}      (default true)
 *  - {@code protect_sign_entities}       (default true)
 *  - {@code protect_items_near_shop}     (default false)
 *  - {@code shop_item_protect_radius}    (default 3)
 *
 * Provides isChestShopEntity / isChestShopSign / hasShopNearby helpers.
 * Throws {@link Exception} from onEnable if ChestShop's main class is
 * not on the classpath.
 */
public final class ChestShopIntegration extends AbstractIntegration {

    /** Stable integration id. */
    public static final String ID = "chestshop";

    /**
     * The field defaults match the config defaults and the values onDisable restores. Reads before
     * enable or after disable see the same values.
     */
    private volatile boolean skipInEntityLimiter     = true;
    private volatile boolean protectSignEntities     = true;
    private volatile boolean protectItemsNearShop    = false;
    private volatile int     shopItemProtectRadius   = 3;

    public ChestShopIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "ChestShop"; }
    @Override public String id()         { return ID; }

    @Override
    protected void onEnable() throws Exception {
        ConfigValidator v = new ConfigValidator(plugin.getLogger(), "chestshop");
        skipInEntityLimiter   = getConfig().getBoolean("skip_in_entity_limiter", true);
        protectSignEntities   = getConfig().getBoolean("protect_sign_entities", true);
        protectItemsNearShop  = getConfig().getBoolean("protect_items_near_shop", false);
        // The raw config value goes through the validator with 3 as its fallback.
        shopItemProtectRadius = v.positiveInt("shop_item_protect_radius",
                getConfig().getInt("shop_item_protect_radius", 3), 3);

        // Probe ChestShop's main class. If absent, throw to abort enable.
        Class.forName("com.Acrobot.ChestShop.ChestShop");
    }

    @Override
    protected void onDisable() throws Exception {
        // Restores the field defaults, so a read without re-enabling matches a fresh instance.
        skipInEntityLimiter   = true;
        protectSignEntities   = true;
        protectItemsNearShop  = false;
        shopItemProtectRadius = 3;
    }

    /** True if {@code entity} carries the ChestShop metadata key. */
    public boolean isChestShopEntity(Entity entity) {
        if (entity == null) return false;
        // Only the presence of the metadata key is checked. Its values are not inspected.
        return entity.hasMetadata("ChestShop");
    }

    /**
     * True if {@code block} is a sign that ChestShop treats as a shop sign.
     * Heuristic: the block material name contains {@code "SIGN"} AND the block
     * state is a {@link Sign} with any trimmed line that contains
     * {@code "B "} or {@code "S "} and also contains {@code ":"}.
     */
    public boolean isChestShopSign(Block block) {
        if (block == null) return false;
        Material type = block.getType();
        // This material-name filter runs before getState, so blocks that are not signs never load
        // a block state.
        if (!type.name().contains("SIGN")) return false;
        try {
            // A block whose material is named like a sign may still yield a state that is not a
            // Sign. Such blocks are rejected.
            if (!(block.getState() instanceof Sign)) return false;
            Sign sign = (Sign) block.getState();
            String[] lines = sign.getLines();
            for (String line : lines) {
                if (line == null) continue;
                String trimmed = line.trim();
                // Both substrings must be on the same line. Example: the trimmed line "B 10:S 5"
                // contains "B " and ":", so it matches.
                if (trimmed.contains("B ") || trimmed.contains("S ")) {
                    if (trimmed.contains(":")) return true;
                }
            }
            return false;
        } catch (Throwable t) {
            // Any failure reading the sign means it is not treated as a shop.
            return false;
        }
    }

    /** True if a ChestShop sign lives within configured default radius of {@code loc}. */
    public boolean hasShopNearby(Location loc) {
        return hasShopNearby(loc, shopItemProtectRadius);
    }

    /** True if a ChestShop sign lives within {@code radius} blocks of {@code loc}. */
    public boolean hasShopNearby(Location loc, int radius) {
        // A location without a world, or the feature switched off, returns before any block is
        // scanned, even when a radius is passed explicitly.
        if (loc == null || loc.getWorld() == null) return false;
        if (!protectItemsNearShop) return false;
        int cx = loc.getBlockX();
        int cy = loc.getBlockY();
        int cz = loc.getBlockZ();
        // The scan covers (2r+1)^3 blocks: radius 3 calls getBlockAt 343 times. A negative radius
        // leaves every loop empty, so the result is false.
        for (int x = cx - radius; x <= cx + radius; x++) {
            for (int y = cy - radius; y <= cy + radius; y++) {
                for (int z = cz - radius; z <= cz + radius; z++) {
                    Block b = loc.getWorld().getBlockAt(x, y, z);
                    if (isChestShopSign(b)) return true;
                }
            }
        }
        return false;
    }

    /** Whether an item at {@code loc} should be protected: enabled and a shop is nearby. */
    public boolean shouldProtectItemNear(Location loc) {
        // The same flag is checked again inside hasShopNearby.
        if (!protectItemsNearShop) return false;
        return hasShopNearby(loc);
    }

    public boolean skipInEntityLimiter()   { return skipInEntityLimiter; }
    public boolean protectSignEntities()   { return protectSignEntities; }
    public boolean protectItemsNearShop()  { return protectItemsNearShop; }
    public int     shopItemProtectRadius() { return shopItemProtectRadius; }
}
