// Stand-in for SpongeAPI (Sponge host): only the members PerformanceX calls, see README "Stand-ins".
package org.spongepowered.api.entity;

import org.spongepowered.api.ResourceKey;
import org.spongepowered.api.registry.DefaultedRegistryType;
import org.spongepowered.api.registry.DefaultedRegistryValue;

public interface EntityType<T extends Entity> extends DefaultedRegistryValue {

    /** An entity type is its key. */
    record Keyed<T extends Entity>(ResourceKey key) implements EntityType<T> {
        @Override public <R> ResourceKey key(DefaultedRegistryType<R> registryType) { return key; }
        @Override public String toString() { return key.asString(); }
    }
}
