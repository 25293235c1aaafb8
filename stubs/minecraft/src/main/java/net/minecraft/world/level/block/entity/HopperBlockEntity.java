// Stand-in for Minecraft (not the real game).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;

/** A hopper; it may move an item only when its cooldown has run out. */
public class HopperBlockEntity extends BlockEntity {
    private int cooldownTime;

    public HopperBlockEntity(BlockPos pos) { super(pos); }

    private void setCooldown(int ticks) { this.cooldownTime = ticks; }

    public boolean isOnCooldown() { return cooldownTime > 0; }

    /** One game tick: the cooldown runs down. */
    public void tick() { if (cooldownTime > 0) cooldownTime--; }

    @Override public String toString() { return "hopper at " + getBlockPos().toShortString() + " cooldown " + cooldownTime; }
}
