// Stand-in for SpongeAPI (Sponge host): only the members PerformanceX calls, see README "Stand-ins".
package org.spongepowered.api.item;

import org.spongepowered.api.registry.DefaultedRegistryValue;

public interface ItemType extends DefaultedRegistryValue {
    int maxStackQuantity();
}
