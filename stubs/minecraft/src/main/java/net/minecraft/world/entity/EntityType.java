// Stand-in for Minecraft (not the real game).
package net.minecraft.world.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

import java.util.function.BiFunction;

/** An entity kind: its registry name, spawn category and how one is made. */
public class EntityType<T extends Entity> {

    private final MobCategory category;
    private final BiFunction<EntityType<T>, Level, T> factory;

    private EntityType(MobCategory category, BiFunction<EntityType<T>, Level, T> factory) {
        this.category = category;
        this.factory = factory;
    }

    public static <T extends Entity> EntityType<T> register(String name, MobCategory category,
                                                            BiFunction<EntityType<T>, Level, T> factory) {
        EntityType<T> type = new EntityType<>(category, factory);
        BuiltInRegistries.ENTITY_TYPE.register(ResourceLocation.withDefaultNamespace(name), type);
        return type;
    }

    public MobCategory getCategory() { return category; }
    public T create(Level level) { return factory.apply(this, level); }
    /**
     * A type missing from the registry throws here, since this registry gives null where the
     * game's falls back to its default key.
     */
    public String toShortString() { return BuiltInRegistries.ENTITY_TYPE.getKey(this).getPath(); }
}
