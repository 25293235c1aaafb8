// Stand-in for SpongeAPI (Sponge host): only the members PerformanceX calls, see README "Stand-ins".
package org.spongepowered.api.item.inventory;

import org.spongepowered.api.item.ItemType;

public interface ItemStackSnapshot {
    boolean isEmpty();
    ItemType type();
    int quantity();
    ItemStack createStack();
}
