// Stand-in for MinecraftForge (not the real loader).
package net.minecraftforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelAccessor;

public abstract class PistonEvent extends BlockEvent {
    private final PistonMoveType moveType;

    protected PistonEvent(LevelAccessor level, BlockPos pos, PistonMoveType moveType) {
        super(level, pos);
        this.moveType = moveType;
    }

    public PistonMoveType getPistonMoveType() { return moveType; }

    public enum PistonMoveType { EXTEND, RETRACT }

    /** Fired before a piston moves; cancelling stops it. */
    public static class Pre extends PistonEvent {
        public Pre(LevelAccessor level, BlockPos pos, PistonMoveType moveType) { super(level, pos, moveType); }
    }
}
