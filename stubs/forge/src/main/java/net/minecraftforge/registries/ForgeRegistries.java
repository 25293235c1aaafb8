// Stand-in for MinecraftForge (not the real loader).
package net.minecraftforge.registries;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;

/** Forge's view of the game's registries. */
public class ForgeRegistries {
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = BuiltInRegistries.ENTITY_TYPE::getKey;
    public static final IForgeRegistry<Item> ITEMS = BuiltInRegistries.ITEM::getKey;
}
