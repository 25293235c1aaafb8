// Stand-in for Minecraft (not the real game).
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class Item {
    private final int maxStackSize;

    public Item(int maxStackSize) { this.maxStackSize = maxStackSize; }

    public static Item register(String name, int maxStackSize) {
        Item item = new Item(maxStackSize);
        BuiltInRegistries.ITEM.register(ResourceLocation.withDefaultNamespace(name), item);
        return item;
    }

    public int getMaxStackSize() { return maxStackSize; }

    /**
     * An unregistered item throws here, since this registry gives null where the game's would give
     * its default key.
     */
    @Override public String toString() { return BuiltInRegistries.ITEM.getKey(this).getPath(); }
}
