// Stand-in for SpongeAPI (Sponge host): only the members PerformanceX calls, see README "Stand-ins".
package org.spongepowered.api.registry;

import org.spongepowered.api.ResourceKey;

public interface DefaultedRegistryValue {
    <T> ResourceKey key(DefaultedRegistryType<T> registryType);
}
