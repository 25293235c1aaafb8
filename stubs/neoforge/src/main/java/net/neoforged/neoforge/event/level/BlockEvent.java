// Stand-in for NeoForge (not the real loader).
package net.neoforged.neoforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelAccessor;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class BlockEvent extends Event {
    private final LevelAccessor level;
    private final BlockPos pos;

    protected BlockEvent(LevelAccessor level, BlockPos pos) {
        this.level = level;
        this.pos = pos;
    }

    public LevelAccessor getLevel() { return level; }
    public BlockPos getPos() { return pos; }

    /** A block tells its neighbours it changed (redstone, physics); cancelling stops the update. */
    public static class NeighborNotifyEvent extends BlockEvent implements ICancellableEvent {
        public NeighborNotifyEvent(LevelAccessor level, BlockPos pos) { super(level, pos); }
    }

    /** A fluid flows from liquidPos into pos; cancelling stops it. */
    public static class FluidPlaceBlockEvent extends BlockEvent implements ICancellableEvent {
        private final BlockPos liquidPos;

        public FluidPlaceBlockEvent(LevelAccessor level, BlockPos pos, BlockPos liquidPos) {
            super(level, pos);
            this.liquidPos = liquidPos;
        }

        public BlockPos getLiquidPos() { return liquidPos; }
    }

    /** A nether portal is about to form; cancelling stops it. */
    public static class PortalSpawnEvent extends BlockEvent implements ICancellableEvent {
        public PortalSpawnEvent(LevelAccessor level, BlockPos pos) { super(level, pos); }
    }
}
