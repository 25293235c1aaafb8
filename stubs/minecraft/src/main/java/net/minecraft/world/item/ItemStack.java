// Stand-in for Minecraft (not the real game).
package net.minecraft.world.item;

import java.util.Objects;

/** An item, an amount and its extra data (name, enchantments...) as one text. */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);

    private final Item item;
    private int count;
    private final String components;

    public ItemStack(Item item, int count) { this(item, count, ""); }

    public ItemStack(Item item, int count, String components) {
        this.item = item;
        this.count = count;
        this.components = components;
    }

    public Item getItem() { return item; }
    /**
     * Gives the stored count even when it is not positive, e.g. -2 after shrink(5) on 3, where the
     * game reports 0 and air for any empty stack.
     */
    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }
    public void grow(int amount) { count += amount; }
    public void shrink(int amount) { count -= amount; }
    public boolean isEmpty() { return item == Items.AIR || count <= 0; }
    public int getMaxStackSize() { return item.getMaxStackSize(); }
    public String getDescriptionId() { return "item.minecraft." + item; }
    public boolean hasComponents() { return !components.isEmpty(); }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return a.item == b.item && Objects.equals(a.components, b.components);
    }

    public static boolean isSameItemSameTags(ItemStack a, ItemStack b) { return isSameItemSameComponents(a, b); }

    @Override public String toString() { return count + " " + item + (components.isEmpty() ? "" : " " + components); }
}
