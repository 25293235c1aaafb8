// Stand-in for SpongeAPI (Sponge host): only the members PerformanceX calls, see README "Stand-ins".
package org.spongepowered.api.item.inventory;

import org.spongepowered.api.item.ItemType;

public interface ItemStack {
    ItemType type();
    int quantity();
    void setQuantity(int quantity);
    int maxStackQuantity();
    ItemStackSnapshot createSnapshot();
    /** Same type, quantity and data. */
    boolean equalTo(ItemStack that);
}
