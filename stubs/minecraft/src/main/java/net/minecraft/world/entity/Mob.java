// Stand-in for Minecraft (not the real game).
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class Mob extends LivingEntity {

    private boolean noAi;
    private boolean leashed;

    public Mob(EntityType<?> type, Level level) { super(type, level); }

    public boolean isNoAi() { return noAi; }
    public void setNoAi(boolean noAi) { this.noAi = noAi; }
    public boolean isLeashed() { return leashed; }
    /**
     * A plain flag here, unlike the game, where a mob counts as leashed only while it has a leash
     * holder.
     */
    public void setLeashed(boolean leashed) { this.leashed = leashed; }

    @Override
    public String toString() { return super.toString() + (noAi ? " noAI" : "") + (leashed ? " leashed" : ""); }
}
