// Stand-in for Minecraft (not the real game).
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {

    private ItemStack item = ItemStack.EMPTY;

    public ItemEntity(EntityType<?> type, Level level) { super(type, level); }

    public ItemStack getItem() { return item; }
    public void setItem(ItemStack stack) { this.item = stack; }

    @Override
    public String toString() { return super.toString() + " " + item; }
}
