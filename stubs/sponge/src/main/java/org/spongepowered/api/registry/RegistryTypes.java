// Stand-in for SpongeAPI (Sponge host): only the members PerformanceX calls, see README "Stand-ins".
package org.spongepowered.api.registry;

import org.spongepowered.api.entity.EntityType;

public final class RegistryTypes {

    public static final DefaultedRegistryType<EntityType<?>> ENTITY_TYPE = new DefaultedRegistryType<>() {};

    private RegistryTypes() {}
}
