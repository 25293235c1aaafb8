// Stand-in for Minecraft (not the real game).
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class TamableAnimal extends AgeableMob {

    private boolean tame;

    public TamableAnimal(EntityType<?> type, Level level) { super(type, level); }

    public boolean isTame() { return tame; }
    public void setTame(boolean tame) { this.tame = tame; }

    /**
     * The game adds no tame marker to an entity's text; only this stub does.
     */
    @Override
    public String toString() { return super.toString() + (tame ? " tame" : ""); }
}
