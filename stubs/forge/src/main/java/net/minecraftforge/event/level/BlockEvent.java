// Stand-in for MinecraftForge (not the real loader).
package net.minecraftforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.eventbus.api.Event;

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
    public static class NeighborNotifyEvent extends BlockEvent {
        public NeighborNotifyEvent(LevelAccessor level, BlockPos pos) { super(level, pos); }
    }

    /** A fluid flows from liquidPos into pos; cancelling stops it. */
    public static class FluidPlaceBlockEvent extends BlockEvent {
        private final BlockPos liquidPos;

        public FluidPlaceBlockEvent(LevelAccessor level, BlockPos pos, BlockPos liquidPos) {
            super(level, pos);
            this.liquidPos = liquidPos;
        }

        public BlockPos getLiquidPos() { return liquidPos; }
    }

    /** Fired before a crop grows a stage; DENY stops it. */
    public static class CropGrowEvent extends BlockEvent {
        protected CropGrowEvent(LevelAccessor level, BlockPos pos) { super(level, pos); }

        public static class Pre extends CropGrowEvent {
            public Pre(LevelAccessor level, BlockPos pos) { super(level, pos); }
        }
    }

    /** A nether portal is about to form; cancelling stops it. */
    public static class PortalSpawnEvent extends BlockEvent {
        public PortalSpawnEvent(LevelAccessor level, BlockPos pos) { super(level, pos); }
    }
}
