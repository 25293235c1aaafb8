// Stand-in for NeoForge (not the real loader).
package net.neoforged.neoforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelAccessor;
import net.neoforged.bus.api.ICancellableEvent;

/**
 * Unlike NeoForge's PistonEvent, this stub carries no piston direction and has no Post event.
 */
public abstract class PistonEvent extends BlockEvent {
    private final PistonMoveType moveType;

    protected PistonEvent(LevelAccessor level, BlockPos pos, PistonMoveType moveType) {
        super(level, pos);
        this.moveType = moveType;
    }

    public PistonMoveType getPistonMoveType() { return moveType; }

    public enum PistonMoveType { EXTEND, RETRACT }

    /** Fired before a piston moves; cancelling stops it. */
    public static class Pre extends PistonEvent implements ICancellableEvent {
        public Pre(LevelAccessor level, BlockPos pos, PistonMoveType moveType) { super(level, pos, moveType); }
    }
}
