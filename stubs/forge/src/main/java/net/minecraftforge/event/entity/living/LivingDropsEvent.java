// Stand-in for MinecraftForge (not the real loader).
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraftforge.event.entity.EntityEvent;

import java.util.Collection;

/** Fired when a living entity dies, with the item entities it is about to drop. */
public class LivingDropsEvent extends EntityEvent {
    private final Collection<ItemEntity> drops;

    public LivingDropsEvent(LivingEntity entity, Collection<ItemEntity> drops) {
        super(entity);
        this.drops = drops;
    }

    @Override public LivingEntity getEntity() { return (LivingEntity) super.getEntity(); }
    public Collection<ItemEntity> getDrops() { return drops; }
}
