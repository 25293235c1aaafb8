// Stand-in for Sponge items (Sponge host): item types with their stack limit, stacks and snapshots.
package examplehost.sponge;

import org.spongepowered.api.ResourceKey;
import org.spongepowered.api.item.ItemType;
import org.spongepowered.api.item.inventory.ItemStack;
import org.spongepowered.api.item.inventory.ItemStackSnapshot;
import org.spongepowered.api.registry.DefaultedRegistryType;

final class HostItems {

    private HostItems() {}

    record Type(ResourceKey key, int maxStackQuantity) implements ItemType {
        @Override public <T> ResourceKey key(DefaultedRegistryType<T> registryType) { return key; }
        @Override public String toString() { return key.asString(); }
    }

    /** Tools, weapons and armour stack to 1; pearls, snowballs, eggs, signs and buckets to 16; the rest to 64. */
    static ItemType type(String name) {
        ResourceKey key = ResourceKey.resolve(name);
        String value = key.value();
        int max = value.matches(".*_(sword|pickaxe|axe|shovel|hoe|helmet|chestplate|leggings|boots)|bow|crossbow|shield|trident")
                ? 1
                : value.matches("ender_pearl|snowball|egg|.*_sign|bucket|honey_bottle") ? 16 : 64;
        return new Type(key, max);
    }

    static final class Stack implements ItemStack {
        private final ItemType type;
        private int quantity;

        Stack(ItemType type, int quantity) { this.type = type; this.quantity = quantity; }

        @Override public ItemType type() { return type; }
        @Override public int quantity() { return quantity; }
        @Override public void setQuantity(int quantity) { this.quantity = quantity; }
        @Override public int maxStackQuantity() { return type.maxStackQuantity(); }
        @Override public ItemStackSnapshot createSnapshot() { return new Snapshot(type, quantity); }
        @Override public boolean equalTo(ItemStack that) { return type.equals(that.type()) && quantity == that.quantity(); }
    }

    record Snapshot(ItemType type, int quantity) implements ItemStackSnapshot {
        @Override public boolean isEmpty() { return quantity <= 0 || type.key(null).value().equals("air"); }
        @Override public ItemStack createStack() { return new Stack(type, quantity); }
        @Override public String toString() { return type + " x" + quantity; }
    }
}
