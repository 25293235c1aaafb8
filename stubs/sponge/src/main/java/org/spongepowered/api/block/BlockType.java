// Stand-in for SpongeAPI (Sponge host): only the members PerformanceX calls, see README "Stand-ins".
package org.spongepowered.api.block;

import java.util.Arrays;

import org.spongepowered.api.ResourceKey;
import org.spongepowered.api.registry.DefaultedRegistryType;
import org.spongepowered.api.registry.DefaultedRegistryValue;

public interface BlockType extends DefaultedRegistryValue {

    BlockState defaultState();

    default boolean isAnyOf(BlockType... types) { return Arrays.asList(types).contains(this); }

    /** A block type is its key; two types with one key are the same type. */
    record Keyed(ResourceKey key) implements BlockType {
        @Override public <T> ResourceKey key(DefaultedRegistryType<T> registryType) { return key; }
        @Override public BlockState defaultState() { return new BlockState.Of(this); }
        @Override public String toString() { return key.asString(); }
    }
}
