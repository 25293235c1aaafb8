// Stand-in for the Bukkit/Paper server API (not the real product), written from the plug-in's callers.
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.ItemStack;

public class EntityBreedEvent extends EntityEvent implements Cancellable {
    private final LivingEntity mother;
    private final LivingEntity father;
    private final LivingEntity breeder;
    private final ItemStack bredWith;
    private int experience;
    private boolean cancel;

    public EntityBreedEvent(LivingEntity child, LivingEntity mother, LivingEntity father, LivingEntity breeder, ItemStack bredWith, int experience) {
        super(child);
        this.mother = mother; this.father = father; this.breeder = breeder; this.bredWith = bredWith; this.experience = experience;
    }

    @Override public LivingEntity getEntity() { return (LivingEntity) entity; }
    public LivingEntity getMother() { return mother; }
    public LivingEntity getFather() { return father; }
    public LivingEntity getBreeder() { return breeder; }
    public ItemStack getBredWith() { return bredWith; }
    public int getExperience() { return experience; }
    public void setExperience(int experience) { this.experience = experience; }
    /**
     * A null child, mother or father is stored as given here; Bukkit's constructor rejects them
     * with IllegalArgumentException.
     */
    @Override public boolean isCancelled() { return cancel; }
    @Override public void setCancelled(boolean cancel) { this.cancel = cancel; }
}
