// Stand-in for Minecraft (not the real game).
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/** A mob that grows up: a negative age is a baby, counting up to 0. */
public class AgeableMob extends Mob {
    private int age;

    public AgeableMob(EntityType<?> type, Level level) { super(type, level); }

    public int getAge() { return age; }
    public void setAge(int age) { this.age = age; }
    public boolean isBaby() { return age < 0; }

    @Override
    public void tick() {
        super.tick();
        if (age < 0) age++;
    }

    @Override
    public String toString() { return super.toString() + (isBaby() ? " baby" : ""); }
}
