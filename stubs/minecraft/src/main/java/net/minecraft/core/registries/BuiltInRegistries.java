// Stand-in for Minecraft (not the real game).
package net.minecraft.core.registries;

import net.minecraft.core.DefaultedRegistry;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;

public final class BuiltInRegistries {
    public static final DefaultedRegistry<EntityType<?>> ENTITY_TYPE = new DefaultedRegistry<>();
    public static final DefaultedRegistry<Item> ITEM = new DefaultedRegistry<>();

    private BuiltInRegistries() {}
}
