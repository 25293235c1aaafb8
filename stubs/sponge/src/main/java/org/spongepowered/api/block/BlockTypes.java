// Stand-in for SpongeAPI (Sponge host): only the members PerformanceX calls, see README "Stand-ins".
package org.spongepowered.api.block;

import org.spongepowered.api.ResourceKey;
import org.spongepowered.api.registry.DefaultedRegistryReference;

/**
 * Holds only a few of the vanilla block types that SpongeAPI's BlockTypes lists. Any other
 * constant does not exist here.
 */
public final class BlockTypes {

    public static final DefaultedRegistryReference<BlockType> REDSTONE_WIRE = key("redstone_wire");
    public static final DefaultedRegistryReference<BlockType> REPEATER = key("repeater");
    public static final DefaultedRegistryReference<BlockType> COMPARATOR = key("comparator");
    public static final DefaultedRegistryReference<BlockType> REDSTONE_TORCH = key("redstone_torch");
    public static final DefaultedRegistryReference<BlockType> REDSTONE_WALL_TORCH = key("redstone_wall_torch");
    public static final DefaultedRegistryReference<BlockType> REDSTONE_LAMP = key("redstone_lamp");
    public static final DefaultedRegistryReference<BlockType> SAND = key("sand");
    public static final DefaultedRegistryReference<BlockType> RED_SAND = key("red_sand");
    public static final DefaultedRegistryReference<BlockType> GRAVEL = key("gravel");
    public static final DefaultedRegistryReference<BlockType> WATER = key("water");
    public static final DefaultedRegistryReference<BlockType> LAVA = key("lava");
    public static final DefaultedRegistryReference<BlockType> PISTON_HEAD = key("piston_head");
    public static final DefaultedRegistryReference<BlockType> MOVING_PISTON = key("moving_piston");
    public static final DefaultedRegistryReference<BlockType> PISTON = key("piston");
    public static final DefaultedRegistryReference<BlockType> STICKY_PISTON = key("sticky_piston");
    public static final DefaultedRegistryReference<BlockType> WHEAT = key("wheat");
    public static final DefaultedRegistryReference<BlockType> CARROTS = key("carrots");
    public static final DefaultedRegistryReference<BlockType> POTATOES = key("potatoes");
    public static final DefaultedRegistryReference<BlockType> BEETROOTS = key("beetroots");
    public static final DefaultedRegistryReference<BlockType> MELON_STEM = key("melon_stem");
    public static final DefaultedRegistryReference<BlockType> PUMPKIN_STEM = key("pumpkin_stem");
    public static final DefaultedRegistryReference<BlockType> NETHER_WART = key("nether_wart");
    public static final DefaultedRegistryReference<BlockType> COCOA = key("cocoa");
    public static final DefaultedRegistryReference<BlockType> SUGAR_CANE = key("sugar_cane");
    public static final DefaultedRegistryReference<BlockType> BAMBOO = key("bamboo");
    public static final DefaultedRegistryReference<BlockType> CACTUS = key("cactus");
    public static final DefaultedRegistryReference<BlockType> KELP = key("kelp");
    public static final DefaultedRegistryReference<BlockType> KELP_PLANT = key("kelp_plant");
    public static final DefaultedRegistryReference<BlockType> SWEET_BERRY_BUSH = key("sweet_berry_bush");
    public static final DefaultedRegistryReference<BlockType> CAVE_VINES = key("cave_vines");
    public static final DefaultedRegistryReference<BlockType> CAVE_VINES_PLANT = key("cave_vines_plant");
    public static final DefaultedRegistryReference<BlockType> TWISTING_VINES = key("twisting_vines");
    public static final DefaultedRegistryReference<BlockType> WEEPING_VINES = key("weeping_vines");
    public static final DefaultedRegistryReference<BlockType> CHORUS_PLANT = key("chorus_plant");
    public static final DefaultedRegistryReference<BlockType> CHORUS_FLOWER = key("chorus_flower");
    public static final DefaultedRegistryReference<BlockType> TORCHFLOWER_CROP = key("torchflower_crop");
    public static final DefaultedRegistryReference<BlockType> PITCHER_CROP = key("pitcher_crop");
    public static final DefaultedRegistryReference<BlockType> NETHER_PORTAL = key("nether_portal");

    private BlockTypes() {}

    /**
     * Each reference is bound to one fixed Keyed instance made when the class loads, with no
     * registry lookup, so it resolves even before Sponge.setGame. In SpongeAPI, the reference
     * resolves its key through the running game's block type registry.
     */
    private static DefaultedRegistryReference<BlockType> key(String value) {
        BlockType type = new BlockType.Keyed(ResourceKey.minecraft(value));
        return () -> type;
    }
}
